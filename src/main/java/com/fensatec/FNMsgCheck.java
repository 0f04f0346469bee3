package com.fensatec;

/**
 * Holds the game's handler for text checks; FNMissions.addMsgCheckMission answers through it.
 */
public class FNMsgCheck {
    public interface IMsgCheckHandler {
        /**
         * ret is the server's code; content is the checked text when ret is 0, "" otherwise.
         */
        void onResponse(int ret, String content);
    }

    /**
     * Static, so there is one handler for the app. Assigning a new one replaces the previous
     * handler.
     */
    public static IMsgCheckHandler msgCheckHandler;
}
