package com.melsano.view.largeimage;

public final class R {
}
