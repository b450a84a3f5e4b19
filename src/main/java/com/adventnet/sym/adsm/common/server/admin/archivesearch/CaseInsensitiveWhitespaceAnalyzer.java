package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

/**
 * Splits text at white space only and lower-cases the tokens, so searches ignore case but keep
 * names with dots, dashes and backslashes whole.
 */
public class CaseInsensitiveWhitespaceAnalyzer extends Analyzer
{
    @Override
    protected TokenStreamComponents createComponents(String fieldName)
    {
        Tokenizer tokenizer = new WhitespaceTokenizer();
        TokenStream stream = new LowerCaseFilter(tokenizer);
        return new TokenStreamComponents(tokenizer, stream);
    }

    @Override
    protected TokenStream normalize(String fieldName, TokenStream in)
    {
        return new LowerCaseFilter(in);
    }
}
