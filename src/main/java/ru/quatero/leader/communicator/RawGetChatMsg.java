/*
 * Parsed chat message list in which each row becomes a ChatMsg keyed by its id. The conversion
 * copies the user ids, text and read value, plus the name, company, post and avatar fields.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.ChatMsg;
import ru.quatero.leader.system.SystemUtils;

public class RawGetChatMsg extends RawApiAnswer {

	public static class ChatMsgRecordItem {

		public long id;
		public long exposition_id;
		public long fromuser;
		public long touser;
		public String message;
		public String sent;
		public long read;
		public String lastname;
		public String firstname;
		public String secondname;
		public String company;
		public String post;
		public String avatar;

		public ChatMsgRecordItem() {
		}

		public ChatMsg toChatMsg() {

			ChatMsg chatMsg = new ChatMsg(id);

			chatMsg.setExpoId(exposition_id);
			chatMsg.setFromUser(fromuser);
			chatMsg.setToUser(touser);
			chatMsg.setMessage(message);
			// The sent string becomes a long through SystemUtils.StringToDateLong, while read is
			// copied as a long without conversion.
			chatMsg.setSent(SystemUtils.StringToDateLong(sent));
			chatMsg.setRead(read);
			chatMsg.setLastname(lastname);
			chatMsg.setFirstname(firstname);
			chatMsg.setSecondname(secondname);
			chatMsg.setCompany(company);
			chatMsg.setPost(post);
			chatMsg.setAvatar(avatar);

			// Returns without an activate call.
			return chatMsg;
		}
	};

	public List<ChatMsgRecordItem> RECORDITEMS;

}
