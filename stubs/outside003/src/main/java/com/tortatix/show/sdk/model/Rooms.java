// Stand-in for the LiveShow SDK's room list (com.tortatix.show.sdk.model).
package com.tortatix.show.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Rooms {
    public List<Room> rooms = new ArrayList<>();

    public static class Room {
        public String roomId;
        public String title;

        public Room(String roomId, String title) {
            this.roomId = roomId;
            this.title = title;
        }
    }
}
