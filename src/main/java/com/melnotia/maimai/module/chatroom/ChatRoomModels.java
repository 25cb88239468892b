/*
 * Plain holders whose public fields are set only by their constructors and then read or changed
 * directly; none of them has any behaviour. The marker classes at the end declare no fields at
 * all.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.RoomSeatUserInfo;
import com.melnotia.maimai.net.model.jce.EquipInfo;

public class ChatRoomModels {

    public static class SeatUserHolder {
        public RoomSeatUserInfo seatUser;

        public SeatUserHolder(RoomSeatUserInfo seatUser) {
            this.seatUser = seatUser;
        }
    }

    /**
     * Pairs a name and level with an optional EquipInfo; the three-argument constructor leaves
     * equip null.
     */
    public static class EquipLevelHolder {
        public String name;
        public int level;
        public EquipInfo equip;
        public int type;

        public EquipLevelHolder(String name, int level, int type) {
            this.name = name;
            this.level = level;
            this.type = type;
        }

        public EquipLevelHolder(String name, int level, EquipInfo equip, int type) {
            this.name = name;
            this.level = level;
            this.equip = equip;
            this.type = type;
        }
    }

    /**
     * Holds a label with two ints; the class gives those ints no meaning of their own.
     */
    public static class LabelTriple {
        public String label;
        public int first;
        public int second;

        public LabelTriple(String label, int first, int second) {
            this.label = label;
            this.first = first;
            this.second = second;
        }
    }

    public static class NameNumberPair {
        public String name;
        public int number;

        public NameNumberPair(String name, int number) {
            this.name = name;
            this.number = number;
        }
    }

    public static class TitleCodePair {
        public String title;
        public int code;

        public TitleCodePair(String title, int code) {
            this.title = title;
            this.code = code;
        }
    }

    /**
     * MODE_ONE and MODE_TWO name the expected values of mode, but the constructor accepts any int
     * without checking it.
     */
    public static class ModeHolder {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public int mode;

        public ModeHolder(int mode) {
            this.mode = mode;
        }
    }

    public static class IntHolder {
        public int value;

        public IntHolder(int value) {
            this.value = value;
        }
    }

    /**
     * Holds a long id and a flag, both set together in the constructor.
     */
    public static class LongFlagHolder {
        public long id;
        public boolean flag;

        public LongFlagHolder(long id, boolean flag) {
            this.id = id;
            this.flag = flag;
        }
    }

    public static class BooleanHolder {
        public boolean flag;

        public BooleanHolder(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Declares no fields or methods.
     */
    public static class EmptyMarkerB {

    }

    public static class EmptyMarkerC {

    }

    public static class EmptyMarkerE {

    }

    public static class EmptyMarkerF {

    }

    public static class EmptyMarkerJ {

    }
}
