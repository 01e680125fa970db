package com.mirevio.koudt.bean;

/**
 * 验证码接口的 data（调用方不读取其内容）
 */
public class CheckCodeBean {
}
