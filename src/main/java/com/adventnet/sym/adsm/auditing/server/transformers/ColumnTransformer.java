package com.adventnet.sym.adsm.auditing.server.transformers;

public interface ColumnTransformer {
}
