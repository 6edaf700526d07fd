/*
 * Handles comet push callbacks, with the real work done in onMsgArrived. For each data message it
 * filters by sequence and type, checks the push-message store for duplicates, alerts the user with
 * a modal dialog or a notification, then stores the message and sends a broadcast. The three
 * is...Type methods fix which numeric content types are processed and which are shown. The
 * constructor's context goes into a static field, so every instance uses the context of the most
 * recently constructed handler. The isShowAlertDlg flag is reset for each data message and read
 * after the dialog step to decide whether a notification is still needed.
 */
package com.cydelix.classroom.cometmessage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.ralnovel.db.PushMessageDao;
import com.cydelix.classroom.log.LogUtil;
import com.cydelix.classroom.utils.CommonFunUtils;

import java.io.StringReader;
import java.util.List;

public class PushMessageHandler implements ICometMsgCallback{
	private PushMessageDao pushMsgDao;
	private static final String TAG = PushMessageHandler.class.getSimpleName();
	
	private static Context context = null;
	private boolean isShowAlertDlg = false; 
	public static String strMsgDlgTitle;
	public static String strMsgDlgContent;
	
	public PushMessageHandler(Context context) {
		PushMessageHandler.context = context;
		pushMsgDao = new PushMessageDao(context);
	}

	@Override
	public void onDataMsgArrived(Message.Content content) {
		System.out.println("data msg arrived: " + content);
	}

	@Override
	public void onErrorMsgArrived(Message msg) {
		System.err.println("error message arrived with type: " + msg.type);
	}

	@Override
	public void onMsgFormatError() {
		System.err.println("message format error");
	}
	
	/**
	 * Ten types are processed: 22–25, 26, 28, 33, 34, 41 and 51. Types 26, 41 and 51 are stored
	 * and broadcast but never shown, because both show checks leave them out.
	 */
	public boolean isNeedHandleMsgType(int nMsgType) {
		if ((nMsgType == 22) 
				|| (nMsgType == 23) 
				|| (nMsgType == 24) 
				|| (nMsgType == 25) 
				|| (nMsgType == 28)
				|| (nMsgType == 33) 
				|| (nMsgType == 34) 
				|| (nMsgType == 26)
				|| (nMsgType == 41)
				|| (nMsgType == 51))
			return true;
		
		return false;
	}
	
	/**
	 * Holds the same seven types as isNeedShowNotifyMsgType, so a shown type takes either the
	 * dialog path or the notification path.
	 */
	public boolean isNeedShowAlertDlgMsgType(int nMsgType) {
		if ((nMsgType == 22) 
				|| (nMsgType == 23) 
				|| (nMsgType == 24) 
				|| (nMsgType == 25) 
				|| (nMsgType == 28)
				|| (nMsgType == 33) 
				|| (nMsgType == 34))
			return true;
		
		return false;
	}
	
	public boolean isNeedShowNotifyMsgType(int nMsgType) {
		if ((nMsgType == 22) 
				|| (nMsgType == 23) 
				|| (nMsgType == 24) 
				|| (nMsgType == 25) 
				|| (nMsgType == 28)
				|| (nMsgType == 33) 
				|| (nMsgType == 34))
			return true;
		
		return false;
	}

	@Override
	public void onMsgArrived(List<Message> msgList, int nCurrentMsgSeq) {
		LogUtil.i(TAG, "onMsgArrived － nCurrentMsgSeq: " + nCurrentMsgSeq);
		for (int i = 0; i < msgList.size(); i++) {
			Message msg = msgList.get(i);
			// The seq field must be a decimal string; otherwise NumberFormatException leaves this
			// method and the rest of the list is not handled. A seq below nCurrentMsgSeq marks a
			// message already seen, which is skipped, while an equal seq is processed.
			int nMsgSeq = Integer.parseInt(msg.seq);
			if (nMsgSeq < nCurrentMsgSeq) {
				LogUtil.i(TAG, "msg arrived: msg.seq < nCurrentMsgSeq : " + msg.seq + " current seq: " + nCurrentMsgSeq);
				continue;
			}
			
			if(null != msg) { 
				LogUtil.i(TAG, "msg arrived － msg seq: " + msg.seq);
				if (msg.type.equals(Message.Type.TYPE_DATA)) {					
					if (msg.content != null && msg.content.length() > 0) {	
						// Reset for each message so that a dialog shown for an earlier message
						// does not suppress this message's notification.
						isShowAlertDlg = false;
						String strMessageContent = msg.content;
						LogUtil.i(TAG, "msg arrived － Message.Type.TYPE_DATA, content length: " + strMessageContent.length());
						
						if (strMessageContent != null && strMessageContent.length() > 0) {
							// Get msg.data postion
							String strDataLeftSubString = ",\"data\":{";
							// Finds where the data object starts; a message without ,"data":{ is
							// skipped entirely.
							int nIndex = strMessageContent.indexOf(strDataLeftSubString);
							if (nIndex < 0) {
								LogUtil.i(TAG, "msg arrived: this meesage is error.");
								continue;
							}
							else {
								// The start index nIndex + length - 1 points at the data object's
								// opening brace, and the end index drops the content's last
								// character, the outer closing brace. For example,
								// {"id":"5","type":"22","data":{"title":"t"}} yields
								// {"title":"t"}. JsonParser then re-serializes only the first JSON
								// value, discarding anything after it, and that string is what
								// gets stored.
								if (nIndex >= 0) {
									/**
									 * Because the msg.content maybe contains ',' character on the msg.data field,
									 * when split to substring on ',', should find the msg.data field begin and end postion, to separate out it
									 * ***/
									
									// 截取，分析，去掉 “,"data":{}” 中间的内容
									String strSubMsgData = strMessageContent.substring(nIndex + strDataLeftSubString.length() - 1, strMessageContent.length() - 1);
									
									// 去掉后面多余的内容
									String strMsgDataToTable = JsonParser.parseReader(new JsonReader(new StringReader(strSubMsgData))).toString();
																		
							        Gson gson = new Gson();
									// The whole content is parsed again, this time into
									// Message.Content, to get the id, the type, and the title and
									// desc shown to the user.
									Message.Content contentData = gson.fromJson(msg.content, Message.Content.class);
									if (contentData == null) {
										LogUtil.i(TAG, "msg arrived: Message.Content contentData parse error.");
										continue;
									}
									else {		
										LogUtil.i(TAG, "msg arrived, contentData.ype: " + contentData.type);
										
										String strMessageID = contentData.id;
										if ((strMessageID != null) && (strMessageID.length() > 0)) {
											// The type must be numeric; its value selects the
											// handling sets checked below.
											int nMsgType = Integer.parseInt(contentData.type);
											if (isNeedHandleMsgType(nMsgType) == false) {
												LogUtil.i(TAG, "msg arrived: this type do not need to deal.type= " + contentData.type);
												continue;
											}
											// 提前判断数据库，如果存在该消息副本，就立即返回，忽略后续处理
											if (pushMsgDao != null) {
												// A non-empty result means this id is already
												// stored, so the message is dropped before any
												// dialog, notification or insert.
												String strMsgId = pushMsgDao.getDataByMsgId(strMessageID);
												LogUtil.i(TAG, "msg arrived - get msg id from database: " + strMsgId);
												if ((strMsgId != null) && strMsgId.length() > 0) {
													LogUtil.i(TAG, "msg arrived: this meesage does not insert into database, the database have this meesage.");
													continue;
												}
											}
											
											// 在非小米手机上才弹框显示提醒
											if (CommonFunUtils.isXiaomiDevice() == false) {
												// 只对几种消息进行弹框显示
												if (isNeedShowAlertDlgMsgType(nMsgType)) {
													// 在后台的时候才弹框显示提醒
													if ((CommonFunUtils.isLauncherRunnig(context) == false) || (CommonFunUtils.isAppOnForeground(context) == false)) {
														// 不是小米手机上则弹框显示提醒
														isShowAlertDlg = true;
														// The dialog appears only when the device check is
														// false, the type is in the alert set, and either
														// the app is not in the foreground or the launcher
														// check fails. A false return means the user
														// declined, so the message is not notified, stored
														// or broadcast.
														boolean bIsRetOK = CommonFunUtils.showModalGlobalAlertDialog(context, 0, contentData.data.title, contentData.data.desc);
														if (bIsRetOK == false) {
															// 用户不同意接受信息，处理下一个信息
															LogUtil.i(TAG, "msg arrived: the user will cancel curent action, will drop this message.");
															continue;
														}
													}
												}
											}

											LogUtil.i(TAG, "isAppOnForeground: " + CommonFunUtils.isAppOnForeground(context) + " isLauncherRunnig: " + CommonFunUtils.isLauncherRunnig(context));
											
											// 没有弹框时才以消息通知的方式展现
											if (isShowAlertDlg == false) {
												// Reached only when no dialog was shown for this
												// message. The id is parsed as an int to serve as
												// the notification id, so it must be numeric here.
												if (isNeedShowNotifyMsgType(nMsgType) == true) {
													Message.NotifyMessage notifyMsg = new Message.NotifyMessage();
													notifyMsg.msgid = Integer.parseInt(strMessageID);
													notifyMsg.title = contentData.data.title;
													notifyMsg.content = contentData.data.desc;
													CommonFunUtils.showNotify(context, notifyMsg);
												}
											}
								            
											// 进行下一步对数据库的解析操作
											LogUtil.i(TAG, "msg arrived: should insert database - msg id: " +  strMessageID);
											if (pushMsgDao != null) {
												// Stores the re-serialized data object rather than
												// the whole content, with status New; the read that
												// follows only feeds the log.
												pushMsgDao.addPushMessage(msg.cname, contentData.id, contentData.type, 
														strMsgDataToTable, "New");
												String strMsgId = pushMsgDao.getDataByMsgId(contentData.id);
												
												LogUtil.i(TAG, "msg arrived - insert msg to database: " + strMsgId);
											}	
											
											// 发送广播通知有新消息到来
											CommonFunUtils.sendNotifyToTangApp(context);
										}
										else {
											LogUtil.i(TAG, "msg arrived: no meesage id - contentData parse error.");
											continue;
										}					
									}	
								}
								else {
									LogUtil.i(TAG, "msg arrived: this meesage is error, need care next...");
									continue;
								}	
							}							
						}
						else {
							LogUtil.i(TAG, "msg arrived: this meesage is error - no content.");
							continue;
						}
					}
				}
			}
		}
	}
}
