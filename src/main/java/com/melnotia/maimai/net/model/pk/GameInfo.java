/*
 * Describes one PK game between a starter and an accepter, with timing fields and a ranking list.
 * The four is* methods each test status against one code: 1 for isPking, 2 for isLaunchPk, 3 for
 * isAbandon and 4 for isStart. Any other value makes all four false.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class GameInfo implements Serializable {
    public long gameId;
    public PlayerInfo starter;
    public PlayerInfo accepter;
    public int status;
    public long giftId;
    public int playingSeconds;
    public int gameTotalSeconds;
    public int localPassTime;
    public int createTime;
    public long roomId;
    public List<RankingVO> rankingList;

    public boolean isStart() {
        return status == 4;
    }

    public boolean isLaunchPk() {
        return status == 2;
    }

    public boolean isPking() {
        return status == 1;
    }

    public boolean isAbandon() {
        return status == 3;
    }

    /**
     * Leaves out localPassTime, roomId and rankingList.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "gameId=" + gameId +
                ", starter=" + starter +
                ", accepter=" + accepter +
                ", status=" + status +
                ", giftId=" + giftId +
                ", playingSeconds=" + playingSeconds +
                ", gameTotalSeconds=" + gameTotalSeconds +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * Two games match on gameId alone, and hashCode folds the same id, so the two methods stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        GameInfo game = (GameInfo) o;
        return gameId == game.gameId;
    }

    @Override
    public int hashCode() {
        return (int) (gameId ^ (gameId >>> 32));
    }
}
