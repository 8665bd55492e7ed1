package dk.galbemex;

/** Stand-in for the client SDK's concrete client class (ServerSession creates it with no arguments). */
public class TeamTalk5 extends TeamTalkBase {
    public TeamTalk5() {
    }
}
