package dk.galbemex;

/**
 * Stand-in for the client SDK's text message. nMsgType: 1 user, 2 channel, 3 broadcast, 4 custom
 * (the values MessageAdapter, TypingNotifyTask and EventTask use).
 */
public class TextMessage {
    public int nMsgType;
    public int nFromUserID;
    public String szFromUsername = "";
    public int nToUserID;
    public int nChannelID;
    public String szMessage = "";
    /** Set on every chunk of a split message but the last (ChunkedTextMessage.split). */
    public boolean bMore;

    public TextMessage() {
    }

    public TextMessage(TextMessage m) {
        nMsgType = m.nMsgType;
        nFromUserID = m.nFromUserID;
        szFromUsername = m.szFromUsername;
        nToUserID = m.nToUserID;
        nChannelID = m.nChannelID;
        szMessage = m.szMessage;
        bMore = m.bMore;
    }
}
