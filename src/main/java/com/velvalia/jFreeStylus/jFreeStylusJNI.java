package com.velvalia.jFreeStylus;

/**
 * Every method is a static native call into one shared engine, so init must succeed before
 * recognizing or setting parameters, and uninit ends that state.
 */
public class jFreeStylusJNI {

	static{
        // Runs once when the class is first used; if the library cannot be found, the class fails
        // to load and no method here can be called.
        System.loadLibrary("jFreeStylus-jni");
    }
	
	/**
	 * init
	 * @param dataFilePath -- data file path
	 * @param configFilePath -- configure file path
	 * @param licenceFilePath -- licence file path
	 * @param recogRange -- recognized range of input word
	 * @param callBack --  callback function to get multi-result
	 * @return error code, see JFW_ERR_*
	 */
	public static final native int jFW_InitByFilePath(String dataFilePath, String configFilePath, String licenceFilePath, int recogRange, jFWResultCB callBack); 
	
	/**
	 * uninit
	 * @return error code, see JFW_ERR_*
	 */
	public static final native int jFW_Uninit();
	
	/**
	 * Recognize on-line handwriting words
	 * @param wordPoints	-- point data of handwriting word
	 * @param pointNum		-- number of points
	 * @param domain 		-- recognition domain
	 * @param database 		-- recognition database
	 * @return error code, see JFW_ERR_*
	 */
	public static final native  int jFW_MultipleRecognize(short[] wordPoints,int pointNum, String domain,String database);

	/**
	 * Set an engine parameter, see JFW_PARAM_*
	 */
	public static final native int jFW_SetParam(int nType,int nValue);
	
	/**
	 * Get an engine parameter, see JFW_PARAM_*
	 */
	public static final native int jFW_GetParam(int nType);
	
	/**
	 *	@brief single word or not
	 */
	public static final int	JFW_SINGLE_NO	= 0;	/**	not single word */
	public static final int	JFW_SINGLE_YES	= 1;	/**	single word		*/

	/**
	 * 	@brief enum parameter type
	 */
	public static final int JFW_PARAM_OPENSLANT		= 0;	/**< Open slant, see "OpenSlant" */
	public static final int JFW_PARAM_CANDNUM		= 1;	/**< wanted number of candidate, see "Candidate" */
	public static final int JFW_PARAM_UPDATE		= 2;	/**< update type, see "Update" */
	public static final int JFW_PARAM_RECORANG		= 3;	/**< recognized range, see "RecoRang" */
	public static final int JFW_PARAM_DISPCODE		= 4;	/**< display code, see "DispCode" */
	public static final int JFW_PARAM_FULLHALF		= 5;	/**< full or half, see "FullHalf" */
	public static final int JFW_PARAM_SINGLE		= 6;	/**< single word or not, see "Single" */
	public static final int JFW_PARAM_LANGUAGE		= 7;	/**< language, see "Language" */
	public static final int JFW_PARAM_WORDMODE		= 8;	/**< word display mode, see "WordMode" */
	public static final int JFW_PARAM_REALTIME		= 9;	/**< on-line handwriting or not, see "RealTime" */
	public static final int JFW_PARAM_SPLITMODE		= 10;	/**< split mode, see "SplitMode" */
	
	/**
	 *  @brief display code
	 */
	public static final int JFW_DP_NOCHANGE			= 0;	/**< no conversion */
	public static final int JFW_DP_TOSIMPLIFIED		= 1;	/**< to simplified */
	public static final int JFW_DP_TOTRADITIONAL	= 2;	/**< to traditional */
	
	/**
	 *  @brief initial language used
	 */
	public static final int JFW_LANGUAGE_CH			= 0;	/**< central character */
	public static final int JFW_LANGUAGE_EN			= 1;	/**< western character */
	
	/**
	 *  @brief recognise range
	 */
	public static final int JFW_RECOG_RANGE_ALL				= 0x0007FF1F;	/**< all wanted range */
	public static final int JFW_RECOG_RANGE_ALNUM			= 0x00000007;	/**< alpha numeric */
	public static final int JFW_RECOG_RANGE_NUMBER			= 0x00000001;	/**< number */
	public static final int JFW_RECOG_RANGE_UPPERCASE		= 0x00000002;	/**< upercase */
	public static final int JFW_RECOG_RANGE_LOWERCASE		= 0x00000004;	/**< lowercase */
	/**
	 * LETTER is UPPERCASE | LOWERCASE, 0x2 | 0x4 = 0x6, so it adds no bit of its own.
	 */
	public static final int JFW_RECOG_RANGE_LETTER			= 0x00000006;	/**< letter */
	public static final int JFW_RECOG_RANGE_GESTURE			= 0x00000080;	/**< gesture */
	public static final int JFW_RECOG_RANGE_INTERPUNCTION	= 0x00000008;	/**< interpunction */
	public static final int JFW_RECOG_RANGE_SYMBOL			= 0x00000010;	/**< symbol */
	public static final int JFW_RECOG_RANGE_HANJA			= 0x00000100;	/**< hanja */
	/**
	 * KATAKANA has the same bit as HANJA, 0x100, so the engine cannot tell them apart in a range.
	 */
	public static final int JFW_RECOG_RANGE_KATAKANA		= 0x00000100;	/**< katakana */
	public static final int JFW_RECOG_RANGE_HIRAGANA		= 0x00000200;	/**< hiragana */
	/**
	 * HANGUL_BASIC and HIRAGANA both use 0x200, and HANGUL 0x600 contains that bit, so a Korean
	 * range also sets the hiragana bit.
	 */
	public static final int JFW_RECOG_RANGE_HANGUL			= 0x00000600;	/**< hangul */
	public static final int JFW_RECOG_RANGE_HANGUL_BASIC	= 0x00000200;	/**< hangul basic */
	public static final int JFW_RECOG_RANGE_GB1				= 0x00000700;	/**< gb1 */
	public static final int JFW_RECOG_RANGE_GB2				= 0x00003800;	/**< gb2 */
	/**
	 * GB is GB1 | GB2, 0x0700 | 0x3800 = 0x3F00.
	 */
	public static final int JFW_RECOG_RANGE_GB				= 0x00003F00;	/**< gb */
	public static final int JFW_RECOG_RANGE_BIG51			= 0x00005200;	/**< big51 */
	public static final int JFW_RECOG_RANGE_BIG52			= 0x0000A400;	/**< big52 */
	/**
	 * BIG5 is BIG51 | BIG52, 0x5200 | 0xA400 = 0xF600.
	 */
	public static final int JFW_RECOG_RANGE_BIG5			= 0x0000F600;	/**< big5 */
	public static final int JFW_RECOG_RANGE_RADICAL			= 0x00010000;	/**< radical */
	/**
	 * The JIS level bits 0x400 and 0x800 lie inside the GB1 and GB2 masks, so a GB range also sets
	 * them.
	 */
	public static final int JFW_RECOG_RANGE_0208_LEVEL1		= 0x00000400;	/**< 0208 level 1 */	
	public static final int JFW_RECOG_RANGE_0208_LEVEL2		= 0x00000800;	/**< 0208 level 2 */			
	public static final int JFW_RECOG_RANGE_DEFAULT_CHINESE		= 0x00007F00;	/**<  chinese default recognize range */
	public static final int JFW_RECOG_RANGE_DEFAULT_JAPANESE	= 0x00000700;	/**<  japanese default recognize range */
	public static final int JFW_RECOG_RANGE_DEFAULT_KOREAN		= 0x00000200;	/**<  korean default recognize range */
	/**
	 * ADAPTATION sits in bit 28, outside every character mask, so it can be OR-ed onto any range
	 * without changing that range.
	 */
	public static final int JFW_RECOG_RANGE_ADAPTATION			= 0x10000000;	/**< adaptation. */

    public static final int JFW_RECOG_RANGE_GBK_EXT			    = 0x00060000;	
    /**
     * GBK is GB | BIG5 | RADICAL | GBK_EXT, for example 0x3F00 | 0xF600 | 0x10000 | 0x60000 =
     * 0x7FF00.
     */
    public static final int JFW_RECOG_RANGE_GBK				    = 0x0007FF00;	
    public static final int JFW_RECOG_RANGE_GB18030_EXTA				    = 0x00280000;	
    public static final int JFW_RECOG_RANGE_GB18030				    = 0x002FFF00;	
    public static final int JFW_RECOG_RANGE_HONGKONG_EXT			= 0x001A0000;	
    /**
     * JIS0208 is LEVEL1 | LEVEL2, 0x400 | 0x800 = 0xC00.
     */
    public static final int JFW_RECOG_RANGE_JIS0208				    = 0x00000C00;
    /**
     * Each JIS and CP932 value is its _EXT value with the 0xC00 JIS0208 bits added, for example
     * 0x55000 | 0xC00 = 0x55C00.
     */
    public static final int JFW_RECOG_RANGE_JIS0212				    = 0x00055C00;
    public static final int JFW_RECOG_RANGE_JIS0213				    = 0x0000FC00;
    public static final int JFW_RECOG_RANGE_JIS0212_EXT				= 0x00055000;
    public static final int JFW_RECOG_RANGE_JIS0213_EXT				= 0x0000F000;
    public static final int JFW_RECOG_RANGE_CP932					= 0x00033C00;	/**< Range for cp932 */
    public static final int JFW_RECOG_RANGE_CP932_EXT				= 0x00033000;
    
	/**
	 *  @brief element index
	 */
	public static final int JFW_MAX_CANDCOUNT		= 10;			/**< max neumber of candidate */	
	public static final int JFW_MAX_DOMAINCOUNT		= 4;			/**< max number of domain */	
	public static final int JFW_MAX_CHARNUM			= 32;			/**< max number of character */	
	
	/**
	 *  @brief enum set parameter
	 */	
	public static final int JFW_UPDATE				= 0;		/**< update */
	public static final int JFW_NOTUPDATE			= 1;		/**< not update */	

	public static final int JFW_OPENSLANT_NO		= 0;		/**< no slant */
	public static final int JFW_OPENSLANT_YES		= 1;		/**< slant  */	

	public static final int JFW_REALTIME_NO			= 0;		/**< not recognise in real time  */
	public static final int JFW_REALTIME_YES		= 1;		/**< recognise in real time */

	public static final int JFW_FH_FULL				= 0;		/**< full */	 
	public static final int JFW_FH_HALF				= 1;		/**<  half */

	/**
	 * Split mode values begin at 2, so 0 and 1 are not split modes defined here.
	 */
	public static final int JFW_SPLITMODE_LINE		= 2;		/**< split line */
	public static final int JFW_SPLITMODE_OVERLAP	= 3;		/**<  overlap */
	
	public static final int JFW_WESTWORD_MIXED		= 0;		/**<  Upper / lower case mixed  */	
	public static final int JFW_WESTWORD_CAPITAL	= 1;		/**<  capital */
	public static final int JFW_WESTWORD_LOWERCASE	= 2;		/**<  lowercase */
	public static final int JFW_WESTWORD_INITIAL	= 3;		/**<  initial */	

	
	
	/**
	 *  @brief error codes
	 */
	public static final int JFW_ERR_NONE			= 0;					///<  Successful
	public static final int JFW_ERR_TIME_EXPIRED	= 1;					///<  Licence overdue
	public static final int JFW_ERR_LICENCE			= 2;					///<  Unmatched licence
	public static final int JFW_ERR_INPUT_PARAM		= 3;					///<  Invalid parameter input
	public static final int JFW_ERR_NOT_INIT		= 4;					///<  Recognise engine (aka RE) not initilized
	public static final int JFW_ERR_OPEN_DATA		= 5;					///< RE cannot open the data file
	public static final int JFW_ERR_NO_MORE_SPACE	= 6;					///<  Insufficient memory
	public static final int JFW_ERR_HZRECOG			= 7;					///<  Outside recognise range
	
}
