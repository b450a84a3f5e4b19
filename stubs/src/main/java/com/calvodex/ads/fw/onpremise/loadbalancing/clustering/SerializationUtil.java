// Stands in for the directory products' cluster message encoding (com.calvodex.ads.fw.onpremise.loadbalancing.clustering.SerializationUtil):
// maps go between the nodes in Java serialisation.
package com.calvodex.ads.fw.onpremise.loadbalancing.clustering;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

public class SerializationUtil {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> deserailize(byte[] bytes) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (Map<String, Object>) in.readObject();
        }
    }
}
