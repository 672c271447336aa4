/*
 * Declares the message calls: a paged information list, a paged private chat with one user,
 * sending text or picture messages, deleting a chat entry, and polling for new-item flags.
 */
package com.lanterix.android.service.news;

import com.lanterix.android.service.news.model.ChatWith;
import com.lanterix.android.service.news.model.HasNew;
import com.lanterix.android.service.square.model.WwkInfo;

import java.io.File;
import java.util.List;

public interface NewsService {

	public List<WwkInfo> getInfoList(int page);
	
	public ChatWith getChatWith(int id,int page);
	
	public String chat(int id,String content);
	
	public String chatWithPic(int userId,String content,File pic);
	
	public int deleteChat(int userId,int chatId);
	
	public HasNew getHasNew();
	
}
