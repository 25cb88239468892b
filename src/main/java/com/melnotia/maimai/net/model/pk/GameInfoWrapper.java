/*
 * Pairs a ranking configuration with a list of PK games.
 */
package com.melnotia.maimai.net.model.pk;

import java.util.List;

public class GameInfoWrapper {

    public PkRankConfig pkRankConfig;

    public List<GameInfo> pkList;
}
