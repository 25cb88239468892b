package com.melnotia.maimai.net.model.live;

import java.util.List;

/**
 * What a party can be published with (/room/host/activity/config).
 */
public class ActivityPublish {
    public List<ActivityTopic> topicList;
    public List<ActivityRequire> requireList;
}
