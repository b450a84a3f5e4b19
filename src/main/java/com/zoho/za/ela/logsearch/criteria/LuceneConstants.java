/*
 * Holds one shared Lucene analyzer that treats an entire input as a single token.
 */
package com.zoho.za.ela.logsearch.criteria;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;

public class LuceneConstants {
    
    public static final Analyzer KEYWORD_ANALYZER = new KeywordAnalyzer();
    
}
