package com.melnotia.maimai.net.model.remoteconfig;

/**
 * The hosts of one environment. The oss* entries are Aliyun OSS (OssUploader): the endpoint,
 * the upload and static buckets, and the URL of the server that hands out temporary OSS
 * credentials.
 */
public class UrlSettings {
    public String apiUrl;
    public String wsUrl;
    public String h5Url;
    public String officialWebsite;
    public String ossEndpoint;
    public String ossBucket;
    public String ossStaticBucket;
    public String ossStsUrl;
}
