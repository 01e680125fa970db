package com.mirevio.koudt.provider.req;

/**
 * Base for GET requests; each subclass builds its own query string.
 */
public abstract class BasicGetParams{

    /**返回请求参数  xx=mm&&xx1=mmm**/
    public abstract String getParams();
}
