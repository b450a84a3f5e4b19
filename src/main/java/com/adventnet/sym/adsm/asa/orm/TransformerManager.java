/*
 * Holds one shared instance of each known Transformer in a map built when the class loads, keyed
 * by lowercase names. getTransformer is an exact-case lookup, so "JArray2Csv" finds nothing.
 * Unknown or null names return null, which LocalMapping treats as no transformation.
 */
package com.adventnet.sym.adsm.asa.orm;

import com.adventnet.sym.adsm.asa.orm.transformers.ArrayListToCsv;
import com.adventnet.sym.adsm.asa.orm.transformers.AwsEpochTimeTransformer;
import com.adventnet.sym.adsm.asa.orm.transformers.EncodedEpochTimeTransformer;
import com.adventnet.sym.adsm.asa.orm.transformers.EpochGCPTimeTransformer;
import com.adventnet.sym.adsm.asa.orm.transformers.EpochTimeTransformer;
import com.adventnet.sym.adsm.asa.orm.transformers.IsoEpochTimeTransformer;
import com.adventnet.sym.adsm.asa.orm.transformers.JsonArrayKeyToCsv;
import com.adventnet.sym.adsm.asa.orm.transformers.JsonArrayToCsv;
import com.adventnet.sym.adsm.asa.orm.transformers.SecondsToDays;
import com.adventnet.sym.adsm.asa.orm.transformers.SingleObjectArrayToCsv;

import java.util.HashMap;
import java.util.Map;

public class TransformerManager {
  /**
   * Filled once during class initialization and only read afterwards. Each instance is shared by
   * every mapping that names it, so any state a transformer keeps is shared across those mappings.
   */
  private static final Map<String, Transformer> TRANSFORMERS = initializeTransformers();

  private static Map<String, Transformer> initializeTransformers() {
    Map<String, Transformer> transformers = new HashMap<>();
    transformers.put("jarray2csv", new JsonArrayToCsv());
    transformers.put("epochtimetransformer", new EpochTimeTransformer());
    transformers.put("arraylist2csv", new ArrayListToCsv());
    transformers.put("jarraykey2csv", new JsonArrayKeyToCsv());
    transformers.put("secondstodays", new SecondsToDays());
    transformers.put("epochgcptimetransformer", new EpochGCPTimeTransformer());
    transformers.put("singleobjarray2csv", new SingleObjectArrayToCsv());
    transformers.put("encodedepochtimetransformer", new EncodedEpochTimeTransformer());
    transformers.put("isoepochtimetransformer", new IsoEpochTimeTransformer());
    transformers.put("awsepochtimetransformer", new AwsEpochTimeTransformer());
    return transformers;
  }

  public static Transformer getTransformer(String name) {
    return TRANSFORMERS.get(name);
  }
}
