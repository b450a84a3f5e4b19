package com.adventnet.sym.adsm.auditing.server.transformers;

public class MultiRowTransformer {
}
