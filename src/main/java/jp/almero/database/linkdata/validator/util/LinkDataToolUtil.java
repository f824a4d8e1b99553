/*
 * Static helpers that turn spreadsheet cells and labels into text fit for N-Triples output, and
 * that build or check URIs for the link-data tool. Cell text comes from getCellValueAsString and
 * is then cut by trimColumnString, mapped by encodeZenkakuSymbol and escaped by escapeForNt.
 * formatUrlForNt rebuilds a URI piece by piece, percent-encoding each path segment, query key,
 * query value and fragment through formatLabelForUri and getHex. The work-id helpers build
 * resource, property and work URIs from the configured prefix, and the precompiled patterns read
 * the id back out. All state is static: the patterns and one shared date formatter, made once when
 * the class loads.
 */
package jp.almero.database.linkdata.validator.util;

import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.xerces.util.XMLChar;

public class LinkDataToolUtil {
	/**
	 * Shared formatter, used only for date-formatted numeric cells.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Configured prefix, then "resource/", then a work id such as "abc12s3i"; group 1 is the bare
	 * id. The prefix is put into the pattern as regex text, not quoted.
	 */
	private static Pattern RESOURCE_URI_PREFIX =
			Pattern.compile(LinkDataToolConstants.getInstance().getLinkdataUrlPrefix() + "resource/([a-z]+[0-9]+s[0-9]+i)");

	/**
	 * Same id shape under "property/", and a "#" followed by at least one non-space character must
	 * come after it.
	 */
	private static Pattern PROPERTY_URI =
			Pattern.compile(LinkDataToolConstants.getInstance().getLinkdataUrlPrefix() + "property/([a-z]+[0-9]+s[0-9]+i)#\\S+");


	/**
	 * URLとして妥当かチェック
	 *
	 * @param str URLのString
	 * @return 妥当である場合true
	 */
	public static boolean isValidUrl(String str){
		boolean isValid = true;
		if(!(str.startsWith("http://") || str.startsWith("https://"))){
			isValid = false;
		}
		try {
			new URL(str);
		} catch (MalformedURLException e1) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 名前空間プレフィックすが不正な場合はfalseを返す
	 * @param str
	 * @return
	 */
	private static Pattern P_NSPREFIX = Pattern.compile("^[A-Za-z_][0-9A-Za-z_\\-\\.]*$");
	/**
	 * First character must be a letter or underscore, followed by letters, digits, "_", "-" or
	 * "."; the empty string fails.
	 */
	public static boolean isValidNsPrefix(String str){
		Matcher m = P_NSPREFIX.matcher(str);
		return m.matches();
	}

	/**
	 * NCNameとして不正な場合はfalseを返す
	 * @param str
	 * @return
	 */
	private static Pattern P_NCNAME = Pattern.compile("^[0-9A-Za-z_]+$");
	public static boolean isValidNcname(String str){
		// Follows the XML namespaces NCName rule, so non-ASCII letters pass, while a leading digit
		// or any colon fails.
		return XMLChar.isValidNCName(str);//[5] NCName ::= Name - (Char* ':' Char*) /* An XML Name, minus the ":" */
	}

    /**
     * 入力されたが文字列が以下の文字以外か否かを判定する。
     *  許されるのは、[0-9][A-Za-z]_のみである。
     *
     * @param str
     * @return
     */
	private static Pattern P_FILENAME = Pattern.compile("^[A-Za-z0-9_]+$");
	public static boolean isValidFileName(String str){
		// Only ASCII letters, digits and underscore, at least one of them, so "" fails.
		Matcher m = P_FILENAME.matcher(str);
		return m.matches();
	}

	/**
	 * 文字列をトリムする
	 *
	 * @param str
	 * @param isHeaderOrSubject trueの時、改行をスペース1つに、falseの時はスペース2つに置き換える
	 * @return
	 */
	public static String trimColumnString(String str, boolean isHeaderOrSubject){
		// A null str is returned as null. The cut at "<--" runs before newline replacement, so
		// "Name\nfoo<-- note" with isHeaderOrSubject true gives "Name foo". Only "\n" is replaced
		// and no spaces are stripped.
		if(str != null){
			// "<--" でコメントが入るため、コメント直前までで区切る
			if(str.indexOf("<--") >= 0){
				str = str.substring(0, str.indexOf("<--"));
			}
			if(isHeaderOrSubject){
				str = str.replaceAll("\n", " ");
			}else{
				str = str.replaceAll("\n", "  ");
			}
		}
		return str;
	}


	/**
	 * Excelのセルの値を文字列として取得する。<br>
	 * 数式の場合は結果を文字列として取得する。<br>
	 * @param cell
	 * @return
	 */
	public static String getCellValueAsString(Cell cell) throws InvalidFormulaException{
		// A null cell, and any cell type not handled below (such as blank or error), gives "".
		String str = "";
		if(cell != null){
			if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN){
				str = String.valueOf(cell.getBooleanCellValue());
			} else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA){//式の時は文字列として取得する

				try{
					// Reads the formula's cached result as text. POI throws IllegalStateException
					// when that result is not a string, and the catch turns it into
					// InvalidFormulaException with 1-based row and column.
					str = cell.getRichStringCellValue().getString();
				}catch(IllegalStateException ex){
					/* 数式の結果が文字列として取得できない場合は、セル位置付きで例外を投げる */
					int rowNum = cell.getRowIndex() + 1;
					int colNum = cell.getColumnIndex() + 1;

					throw new InvalidFormulaException
							(ex.getMessage(), rowNum, colNum);
				}
			} else if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
				if(DateUtil.isCellDateFormatted(cell)){
					// Dates are written as "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone.
					str = df.format(cell.getDateCellValue());
				}else{
					double doubleValue = cell.getNumericCellValue();
					// Whole numbers drop ".0": 3.0 gives "3", while 3.5 stays "3.5". The int cast
					// saturates, so 1e10 fails the test and prints "1.0E10".
					if(doubleValue == ((int)doubleValue)){
						str = String.valueOf((int)doubleValue);
					}else{
						str = String.valueOf(doubleValue);
					}
				}
			} else if(cell.getCellType() == Cell.CELL_TYPE_STRING){
				str = cell.getStringCellValue();
			}
		}

		return str;
	}

	/**
	 * 表示不可文字をunicode表現に変換する
	 * ntファイルで許可されていない文字も変換する。
	 * @param str
	 * @return
	 */
	public static String escapeForNt(String str) {
		// Null gives "" rather than null.
		if( str == null ) {
			return "";
		}
		char[] ca = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for( char c : ca ) {
			if( ((0x20 <= c) && (c <= 0x7E) && (c != 0x22)) ) {
				sb.append(c);
			} else{
				String s = Integer.toHexString(c);
				sb.append("\\u");
				for( int i = 0; i < 4 - s.length(); i++ ){
					sb.append("0");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * ドメインを返す。<br>
	 * ・リソースURLの場合：階層以下を全てカットしたもの<br>
	 * ・引数がnullの場合：「当システム」のドメイン<br>
	 * ・生命科学LODの場合：ドメインではなくクラスURI+"/"までを返す<br>
	 * <br>
	 *
	 * @param url
	 * @return
	 */
	private static Pattern P_DOMAIN = Pattern.compile("^([a-z]+://.+?)/.*");
	private static Pattern P_DOMAIN2 = Pattern.compile("^([a-z]+://.+?)$");
	public static String getDomain(String url){
		String ret = null;

		if(url == null){
			ret = LinkDataToolConstants.getInstance().getThisResource();
		}else{

			Matcher resourceMatcher = RESOURCE_URI_PREFIX.matcher(url);
			if(resourceMatcher.find()){
				// Only the matched part is kept, so prefix+"resource/abc1s2i/x" gives
				// prefix+"resource/abc1s2i".
				ret = resourceMatcher.group(0);
			}else{
				Matcher biolodClassMatcher = BIOLOD_CLASS_URI.matcher(url);
				if(biolodClassMatcher.find()){
					ret = biolodClassMatcher.group(1) + "/";
				}else{
					Matcher biolodInstanceMatcher = BIOLOD_INSTANCE_URI.matcher(url);
					if(biolodInstanceMatcher.find()){
						// Maps an instance URI to its class URI: the captured "c..." part gets
						// "i/" appended.
						ret = LinkDataToolConstants.getInstance().getBiolodUrl() + "class/"
								+ biolodInstanceMatcher.group(1) + "i/"
								;
					}else{
						Matcher matcher = P_DOMAIN.matcher(url);
						if(matcher.matches()){
							ret = matcher.group(1);
						}else{
							Matcher matcher2 = P_DOMAIN2.matcher(url);
							if(matcher2.matches()){
								ret = url;
							}
						}
					}
				}
			}
		}
		return ret;
	}


	/**
	 * 生命科学LODの場合のみ、プロジェクトのshortIdを返す
	 * @param urlStr
	 * @return
	 */
	public static String getBiolodProjectShortId(String urlStr){
		// "" when neither pattern matches. Otherwise group 2 plus "i" is returned, e.g.
		// ".../class/cabc12u3i" gives "abc12i".
		String projectShortId = "";
		Matcher biolodClassMatcher = BIOLOD_CLASS_URI.matcher(urlStr);
		if(biolodClassMatcher.find()){
			projectShortId = biolodClassMatcher.group(2) + "i";
		}else{
			Matcher biolodPropertyMatcher = BIOLOD_PROPERTY_URI.matcher(urlStr);
			if(biolodPropertyMatcher.find()){
				projectShortId = biolodPropertyMatcher.group(2) + "i";
			}
		}
		return projectShortId;
	}

	//   normal code: [0-9][a-z][A-Z]-_.
	// escape marker: %
	private static final String URICOMPONENT_EX = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.";
	/**
	 * Works one UTF-16 unit at a time. Each unit outside URICOMPONENT_EX is replaced by its UTF-8
	 * bytes in %XX form, so "a b" gives "a%20b" and "é" gives "%C3%A9".
	 */
	public static String formatLabelForUri(String label, boolean isHash) throws Exception{
		int l = label.length();
		StringBuilder o = new StringBuilder(l * 3);
    for ( int i = 0; i < l; i++ ) {
			String e = label.substring(i, i + 1);
      if ( URICOMPONENT_EX.indexOf(e) == -1 ){
      	//文字が変換対象
      	byte[] b = e.getBytes("utf-8");
				o.append(getHex(b));
			}else{
				//変換対象ではないので格納
				o.append(e);
			}
    }
    label = o.toString();
    // An empty label throws. When isHash is set, the first output char must be able to start an
    // NCName, so "1abc", or output starting with "%", throws.
    if ( label == null || label.length() == 0 || (isHash == true && ! XMLChar.isValidNCName(label.substring(0,1))) ) {
			throw new Exception();
		}
		char[] chars = label.toCharArray();
		char prevChar = ' ';
		String str = "";
		for( int i = 0; i < chars.length; i++ ) {
			//underscoreが連続する場合は、1つにしてしまう
			if( ! (chars[i] == '_' && label.charAt(i) == prevChar) ) {
				// Runs of underscores collapse to one, so "a__b" gives "a_b".
				str += chars[i];
			}
			prevChar = chars[i];
		}

		//最初のunderscoreを削除
		//len=1でunderscoreの場合は不正IRIとなるが、ここでの文字列置換で不正IRIになってしまうことを回避するために
		//unsderscoreのみはそのまま変換させる
		if(!str.equals("_") && str.startsWith("_")){
			str = str.substring(1);
		}
		//最後のunderscoreを削除
		if(!str.equals("_") && str.endsWith("_")){
			str = str.substring(0,str.length()-1);
		}
		return str;
	}

	/**
	 * ntファイルに出力するためにIRIを適切にエスケープする<br>
	 * インターネットドメイン名はIDNAにより、<br>
	 * ドメインパート以降はパーセントエンコーディングを行う
	 * @param str
	 * @return
	 */
	public static String formatUrlForNt(String str){
		// Any exception (an unparsable URI, a failed IDN conversion, or formatLabelForUri
		// throwing) is swallowed, and str is returned as given.
		try {

			// URIとして分解する
			URI uri = new URI(str);

			// ドメイン名のエンコード
			String host = uri.getAuthority();
			// The authority, including any userinfo and port, is converted as one string by IDNA
			// to its ASCII form.
			String newHost = IDN.toASCII(host);
			String url = uri.getScheme() + "://" + newHost;


			//next is path
			if(uri.getPath() != null && uri.getPath().length() > 0){
				// The leading empty element from the first "/" writes nothing before the joining
				// slashes, so "/café/x" gives "/caf%C3%A9/x". split drops trailing empty segments.
				String data[] = uri.getPath().split("/");
				for(int i = 0; i < data.length; i++){
					if(i > 0){
						url += "/";
					}
					if(data[i] != null && data[i].length() > 0){
						if(data[i].indexOf("%") < 0){
							url += formatLabelForUri(data[i], false);
						}else{
							//すでにエンコードされているので、そのまま
							url += data[i];
						}
					}
				}
			}

			//next is query params
			if(uri.getQuery() != null && uri.getQuery().length() > 0){
				// Only name=value params are kept. "flag" and "=x" are dropped, and a repeated
				// name keeps its last value at its first position.
				String params[] = uri.getQuery().split("&");
				Map<String, String> map = new LinkedHashMap<String, String>();
				if(params != null){
					String name = "";
					String value="";
					for(String param : params){
						if(param.indexOf("=") > 0){
							//「=」あり
							// The value is everything after the first "=", and may be empty.
							name = param.substring(0, param.indexOf("="));
							value = param.substring(param.indexOf("=") + 1);
							map.put(name, value);
						}else{
							//Keyのみの指定は無視する
						}
					}
				}

				if(map != null && map.size() > 0){
					int cnt = 0;
					url += "?";
					Set<String> keys = map.keySet();
					for(String key : keys){
						if(cnt > 0){
							url += "&";
						}
						if(key != null && key.length() > 0){
							if(key.indexOf("%") < 0){
								url += formatLabelForUri(key, false);
							}else{
								//すでにエンコードされているので、そのまま
								url += key;
							}
						}

						// An empty value still writes "=", so "a=" stays "a=".
						if(map.get(key) != null && map.get(key).length() > 0){
							//「=」あり
							if(map.get(key).indexOf("%") < 0){
								url += "=" + formatLabelForUri(map.get(key), false);
							}else{
								//すでにエンコードされているので、そのまま
								url += "=" + map.get(key);
							}
						}else{
							// "=" with an empty value
							url += "=";
						}
						cnt++;
					}
				}else{
					// Reached when no param had a usable "=". The whole query is then encoded as
					// one label, so "a&b" gives "?a%26b".
					if(uri.getQuery() != null && uri.getQuery().length() > 0){
						if(uri.getQuery().indexOf("%") < 0){
							url += "?" + formatLabelForUri(uri.getQuery(), false);
						}else{
							//すでにエンコードされているので、そのまま
							url += "?" + uri.getQuery();
						}
					}
				}
			}

			//next is fragment
			if(uri.getFragment() != null && uri.getFragment().length() > 0){
				if(uri.getFragment() != null && uri.getFragment().length() > 0){
					if(uri.getFragment().indexOf("%") < 0){
						url += "#" + formatLabelForUri(uri.getFragment(), false);
					}else{
						//すでにエンコードされているので、そのまま
						url += "#" + uri.getFragment();
					}
				}
			}

			if(str.endsWith("/") && !(url.endsWith("/"))){
				url += "/";
			}
			str = url;

		} catch (URISyntaxException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}


		return str;
	}


	/**
	 * subjectのprefixを与えます。
	 * 引数がhttpで始まる時は、workをresourceに置換して返します。
	 * そうでない時は「ドメイン」+"/resource/"+workIdを返します。
	 * @param workId
	 * @return
	 */
	public static String getSubjectUriPrefix(String workId){
		// A null or non-http id is appended after prefix+"resource/" (null appears as "null"). For
		// an http id with "work" after index 0, every "work" is replaced, e.g. ".../work/abc1s2i"
		// gives ".../resource/abc1s2i". Other http values are returned unchanged.
		String prefix = workId;
		if(workId == null || workId.startsWith("http") == false){
			prefix = LinkDataToolConstants.getInstance().getLinkdataUrlPrefix()
				+ "resource/"
				+ workId
				;
		}else if(workId.startsWith("http") && workId.indexOf("work") > 0){
			prefix = workId.replaceAll("work", "resource");
		}
		return prefix;
	}

	/**
	 * SubjectのURIからworkIdを返す。
	 *
	 * @param uriPrefix
	 * @return
	 */
	public static String getWorkIdFromResourceUriPrefix(String uriPrefix){
		String workId = "";
		// "" when there is no match.
		Matcher m = RESOURCE_URI_PREFIX.matcher(uriPrefix);
		if(m.find()){
			workId = m.group(1);
		}
		return workId;
	}


	public static String getPropertyUriPrefix(String workId){
		// Same rules as getSubjectUriPrefix, with "property" in place of "resource".
		String prefix = workId;
		if(workId == null || workId.startsWith("http") == false){
			prefix = LinkDataToolConstants.getInstance().getLinkdataUrlPrefix()
				+ "property/"
				+ workId
				;
		}else if(workId.startsWith("http") && workId.indexOf("work") > 0){
			prefix = workId.replaceAll("work", "property");
		}
		return prefix;
	}

	public static String getWorkIdFromPropertyUri(String uriPrefix){
		String workId = "";
		// A "#" fragment is required after the id, so a property prefix without one gives "".
		Matcher m = PROPERTY_URI.matcher(uriPrefix);
		if(m.find()){
			workId = m.group(1);
		}
		return workId;
	}

	public static String getWorkUri(String workId){
		String uri = "";
		// Unlike the prefix builders, an http value without "work" gives "" rather than itself.
		if(workId == null || workId.startsWith("http") == false){
			uri = LinkDataToolConstants.getInstance().getLinkdataUrlPrefix()
				+ "work/"
				+ workId
				;
		}else if(workId.startsWith("http") && workId.indexOf("work") > 0){
			uri = workId;
		}
		return uri;
	}

	/**
	 * Captures the class part after any path and "/", e.g. ".../x/cabc1u2def3s4i" captures
	 * "cabc1u2"; getDomain then yields biolodUrl+"class/cabc1u2i/".
	 */
	private static Pattern BIOLOD_INSTANCE_URI = Pattern.compile(
			LinkDataToolConstants.getInstance().getBiolodUrl() + "\\S+/(c[a-z]+[0-9]+[us][0-9]+)[a-z]+[0-9]+[us][0-9]+i"
			);

	/**
	 * Group 1 is the class URI without trailing slashes or suffix; group 2 is the
	 * letters-and-digits project part after "c".
	 */
	private static Pattern BIOLOD_CLASS_URI = Pattern.compile("("+LinkDataToolConstants.getInstance().getBiolodUrl() + "class/c([a-z]+[0-9]+)[us][0-9]+i)/*\\S*");
	private static Pattern BIOLOD_PROPERTY_URI = Pattern.compile("("+LinkDataToolConstants.getInstance().getBiolodUrl() + "property/p([a-z]+[0-9]+)[us][0-9]+i)/*\\S*");


	/**
	 * 一部の全角記号を対応する文字に置き換える
	 *
	 * @param str
	 * @return 置換後の文字列
	 */
	public static String encodeZenkakuSymbol(String str){
		// A null str throws. Characters are swapped one for one, so the length never changes, and
		// characters not listed stay as they are.
		char[] c = str.toCharArray();

		char d = ' ';

		for(int i = 0; i < c.length; i++){
			d = c[i];

			switch(d){
				case '\uff0d':  // FULLWIDTH HYPHEN-MINUS ==> MINUS SIGN
					c[i] = '\u2212';break;
				case '\uff5e':  // FULLWIDTH TILDE ==> WAVE DASH
					c[i] = '\u301c';break;
				case '\u2015':  // HORIZONTAL BAR ==> EM DASH
					c[i] = '\u2014';break;
				case '\u2225':  // PARALLEL TO ==> DOUBLE VERTICAL LINE
					c[i] = '\u2016';break;
				case '\uffe0':  // FULLWIDTH CENT SIGN  ==> CENT SIGN
					c[i] = '\u00a2';break;
				case '\uffe1':  // FULLWIDTH POUND SIGN  ==> POUND SIGN
					c[i] = '\u00a3';break;
				case '\uffe2':  // FULLWIDTH NOT SIGN  ==> NOT SIGN
					c[i] = '\u00ac';break;
			}
		}

		return new String(c);
	}

	private static String getHex(byte[] buf) {
    StringBuilder o = new StringBuilder(buf.length * 3);
    for( int i = 0; i < buf.length; i++ ) {
    		// The mask maps signed bytes to 0 to 255. Each byte becomes uppercase %XX with zero
    		// padding, so 0x0A gives "%0A" and 0xE9 gives "%E9".
    		int n = buf[i] & 0xff;
    		o.append("%");
    		if( n < 0x10 ) o.append("0");
    		o.append( Long.toString(n, 16).toUpperCase() );
    }
    return o.toString();
	}

}
