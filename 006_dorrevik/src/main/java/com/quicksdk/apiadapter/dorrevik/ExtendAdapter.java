package com.quicksdk.apiadapter.dorrevik;

/** The channel's extra account facts for the game: whether the user is a verified adult, and the age. */
public class ExtendAdapter {
    private boolean adultChannel;
    private int ageChannel;

    private static class Holder {
        private static final ExtendAdapter INSTANCE = new ExtendAdapter();
    }

    public static ExtendAdapter getInstance() {
        return Holder.INSTANCE;
    }

    public void setAdultChannel(boolean adult) {
        adultChannel = adult;
    }

    public boolean isAdultChannel() {
        return adultChannel;
    }

    public void setAgeChannel(int age) {
        ageChannel = age;
    }

    public int getAgeChannel() {
        return ageChannel;
    }
}
