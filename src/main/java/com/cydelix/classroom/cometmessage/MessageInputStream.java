package com.cydelix.classroom.cometmessage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelix.classroom.log.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageInputStream {
	private static final String TAG = MessageInputStream.class.getSimpleName();
	private InputStream inputMsgStream;
	private BufferedReader msgReader;
	
	public MessageInputStream(InputStream input) {
		this.inputMsgStream = input;
		this.msgReader = new BufferedReader(new InputStreamReader(inputMsgStream));
	}

	private String readMsg() throws Exception {		
		return msgReader.readLine();
	}
	
	public List<Message> readMessage() throws Exception {
		List<Message> msg = null;
		
		Gson gson = new Gson();
		// Null here means the stream has ended, and the method then returns null instead of a
		// list.
		String jsonData = readMsg(); 
		jsonData = jsonData == null ? null : unescapeUnicode(jsonData); // 转译UTF8传输格式
		 
		LogUtil.i(TAG,"readMessage: length = " + (jsonData == null ? -1 : jsonData.length()));
		
		if ((jsonData != null) && (gson != null)) {
			// Some message packages are 'default({"data":.....})'	
			if (jsonData.startsWith("default(")) {
				// Example: default({"a":1}) loses its 8-character prefix and its final ")",
				// leaving {"a":1}.
				int beginIndex = 8;
				int endIndex = jsonData.length();
				jsonData = jsonData.substring(beginIndex, endIndex - 1); // 这里需要-1是因为后面多了一个“)”
			}
			
			if (jsonData.startsWith("[")) {
				msg = gson.fromJson(jsonData, new TypeToken<List<Message>>(){}.getType());
			}
			else {
				// A single object is wrapped in brackets so that it parses as a one-element list.
				String strMsgContent = "[" + jsonData + "]";
				msg = gson.fromJson(strMsgContent, new TypeToken<List<Message>>(){}.getType());
			}
		}
		
		return msg;
	}
	
	public static String unescapeUnicode(String strMsg) {  
		  Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");  
		  Matcher m = p.matcher(strMsg);  
		  while (m.find()) {  		      
		      StringBuffer unicodeChar = new StringBuffer();  
		      unicodeChar.append((char)Integer.parseInt (m.group(1), 16));
		      
		      StringBuffer unicodeEscape = new StringBuffer();	  
		      unicodeEscape.append("\\u").append(m.group(1));
		      
		      strMsg = strMsg.replace(unicodeEscape.toString(), unicodeChar.toString());
		  }  
		  return strMsg;  
	}  	
}
