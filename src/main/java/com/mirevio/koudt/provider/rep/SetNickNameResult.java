package com.mirevio.koudt.provider.rep;

// Only passed as a Class token to HttpStringResponseHandler; the answer is read as raw JSON.
public class SetNickNameResult {
}
