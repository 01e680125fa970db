package com.mirevio.koudt.provider.req;

/**
 * Base for POST requests; subclasses implement getPostParams, which returns nothing.
 */
public abstract class BasicParams {

    /**提交post参数**/
    public abstract void getPostParams();

}
