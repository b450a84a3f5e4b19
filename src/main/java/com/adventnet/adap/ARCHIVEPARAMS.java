package com.adventnet.adap;

/**
 * This class represents the table that stores the params of Archive data.
 */
public final class ARCHIVEPARAMS
{
        private ARCHIVEPARAMS(){
                //To Avoid instantiation
        }

        public static final String TABLE = "ArchiveParams"; //NO I18N

        public static final  String ARCHIVE_PARAM_ID  = "ARCHIVE_PARAM_ID"; //No I18N
        public static final int ARCHIVE_PARAM_ID_IDX  = 1;
        public static final  String PARAM_NAME  = "PARAM_NAME"; //No I18N
        public static final int PARAM_NAME_IDX  = 2;
        public static final  String PARAM_VALUE  = "PARAM_VALUE"; //No I18N
        public static final int PARAM_VALUE_IDX  = 3;
}
