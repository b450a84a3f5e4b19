package com.adventnet.sym.adsm.common.webclient.components;

public class UICreator {
}
