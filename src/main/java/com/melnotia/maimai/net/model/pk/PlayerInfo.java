/*
 * One side of a PK game, with identity, amount, room and ranking list held as public fields.
 * toString leaves out kitoId and rankingList. The class defines no equals, so instances compare by
 * identity.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class PlayerInfo implements Serializable {
    public long uid;
    public String nickname;
    public String avatar;
    public int amount;
    public long roomId;
    public long kitoId;
    public List<RankingVO> rankingList;

    @Override
    public String toString() {
        return "PlayerInfo{" +
                "uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", amount=" + amount +
                ", roomId=" + roomId +
                '}';
    }
}
