/*
 * Stand-in for the platform's message queue, which can't be had: it does the queue's part for
 * RdfConvertAction. From the command line it takes a work's number and the names of that work's
 * stored user files, and calls RdfConvertAction with a message that carries those USER files.
 */
package org.elteren.service.accessor.mq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.almero.database.linkdata.validator.action.RdfConvertAction;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.mq.Message;
import org.elteren.service.entity.type.FileType;

public class QueueExample {

	public static void main(String[] args) {
		long id = Long.parseLong(args[0]);
		List<Serializable> userFiles = new ArrayList<Serializable>();
		for (int i = 1; i < args.length; i++) {
			userFiles.add(FileAccessor.getWorkFile(id, args[i], FileType.USER));
		}
		new RdfConvertAction().call(new Message(null, null, userFiles));
	}
}
