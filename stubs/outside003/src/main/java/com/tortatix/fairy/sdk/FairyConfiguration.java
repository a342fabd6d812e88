// Stand-in for the Fairy assistant SDK's settings (com.tortatix.fairy.sdk), written from 003's callers.
package com.tortatix.fairy.sdk;

import android.content.Context;

import java.util.Locale;

public final class FairyConfiguration {
    final Context context;
    final int gameId, channelId, screenOrientation, width, height;
    final String server;
    final Locale locale;
    final FairySdk.OnFairyWindowLoadedListener loadedListener;
    final FairySdk.OnFairyWindowInvisibleListener invisibleListener;
    final FairySdk.ActionListener actionListener;
    final FairySdk.QuestionMatchedListener questionMatchedListener;

    private FairyConfiguration(Builder b) {
        context = b.context;
        gameId = b.gameId;
        channelId = b.channelId;
        screenOrientation = b.screenOrientation;
        width = b.width;
        height = b.height;
        server = b.server;
        locale = b.locale;
        loadedListener = b.loadedListener;
        invisibleListener = b.invisibleListener;
        actionListener = b.actionListener;
        questionMatchedListener = b.questionMatchedListener;
    }

    public static final class Builder {
        private final Context context;
        private int gameId, channelId, screenOrientation, width, height;
        private String server;
        private Locale locale = Locale.getDefault();
        private FairySdk.OnFairyWindowLoadedListener loadedListener;
        private FairySdk.OnFairyWindowInvisibleListener invisibleListener;
        private FairySdk.ActionListener actionListener;
        private FairySdk.QuestionMatchedListener questionMatchedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setServer(String server) {
            this.server = server;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            this.screenOrientation = orientation;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder setOnFairyWindowLoadedListener(FairySdk.OnFairyWindowLoadedListener l) {
            loadedListener = l;
            return this;
        }

        public Builder setOnFairyWindowInvisibleListener(FairySdk.OnFairyWindowInvisibleListener l) {
            invisibleListener = l;
            return this;
        }

        public Builder setActionListener(FairySdk.ActionListener l) {
            actionListener = l;
            return this;
        }

        public Builder setQuestionMatchedListener(FairySdk.QuestionMatchedListener l) {
            questionMatchedListener = l;
            return this;
        }

        public FairyConfiguration build() {
            return new FairyConfiguration(this);
        }
    }
}
