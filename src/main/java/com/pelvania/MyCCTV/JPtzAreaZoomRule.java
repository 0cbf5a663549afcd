/*
 * Turns a selection on a 720 x 486 video screen into pan, tilt and zoom targets for a PTZ camera,
 * using per-model tables that pair zoom positions with view angles. SetModel picks one of 28
 * tables from a model name and option bits and stores the index in shared static fields that every
 * later calculation reads. getMovePT turns a pixel offset from the screen centre into absolute pan
 * and tilt at the current zoom. getZoomIn reuses it to measure the angle that half the selection
 * spans, then looks that angle up in reverse to get a zoom position. Both methods also write two
 * shared static scratch points, so overlapping calls overwrite each other's interpolation inputs.
 */
package com.pelvania.MyCCTV;

/**
 * Holds only static state and static methods, so the selected model is shared by the whole process
 * rather than held per camera object.
 */
public class JPtzAreaZoomRule {
    /**
     * Model codes stored in iModelType. Each code owns two consecutive tables in ang_table and two
     * consecutive entries in table_size, dzoom_line and xy_ratio_table, at code*2 (NTSC) and
     * code*2+1 (PAL). The codes run from 0 to 13 with no gaps, which the 28-entry arrays depend
     * on.
     */
    public static final int SPD250 = 0;
    public static final int SPD160 = 1;
    public static final int SPD180 = 2;
    public static final int SPD250Z = 3;
    public static final int B101T = 4;
    public static final int B101Z = 5;
    public static final int SPD260 = 6;
    public static final int SPD3000 = 7;
    public static final int SPD250M = 8;
    public static final int SPD180M = 9;
    public static final int SPD260M = 10;
    public static final int SPD350M = 11;
    public static final int SPD100M = 12;
    public static final int SPD350MH = 13;

    /**
     * Video standard codes taken from bit 0 of the SetModel option; they are added to the model
     * code times two, so they choose the even or the odd table of a pair.
     */
    public static final int NTSC = 0;
    public static final int PAL = 1;

    /**
     * Screen size in pixels that offsets are scaled against in getMovePT. SCR_X / SCR_Y is 40/27,
     * the 1.4814814814814814 ratio that getZoomIn enforces on selections.
     */
    public static final double SCR_X = 720.0;
    public static final double SCR_Y = 486.0;

    /**
     * Written by SetModel; the calculations do not read this field or iVideoType, only iModel.
     */
    public static int iModelType = 0;
    public static int iVideoType = NTSC;
    /**
     * Index into ang_table and the three per-table arrays, set by SetModel to iVideoType +
     * iModelType * 2. The defaults of all three fields agree (model 0, NTSC, index 0), so the
     * calculations already use table 0 before SetModel is ever called.
     */
    public static int iModel = 0;

    /**
     * One calibration table per iModel value, each row starting with {zoom position, angle}.
     * Column 0 rises and column 1 falls from row to row, and both bracket searches rely on that
     * order; a row added anywhere must keep both orders and must also be counted in table_size
     * and, if it moves the boundary row, in dzoom_line.
     */
    public static double[][][] ang_table =
            {
                    {
                            {0    , 21    , 14.175    },
                            {1024 , 19    , 12.825    },
                            {2048 , 17    , 11.475    },
                            {3072 , 15    , 10.125    },
                            {4096 , 13.5  , 9.1125    },
                            {5120 , 11.74420243 , 7.92733664	},
                            {6144 , 10.23318033 , 6.907396723	},
                            {7168 , 8.862260105 , 5.982025571	},
                            {8192 , 7.58476683  , 5.119717610	},
                            {9216 , 6.359222215 , 4.292474995	},
                            {10240, 5.225015655 , 3.526885567	},
                            {11264, 4.229174649 , 2.854692888	},
                            {12288, 3.350992637 , 2.261920030	},
                            {13312, 2.621712318 , 1.769655815	},
                            {14336, 1.92170326  , 1.297149701	},
                            {15360, 1.371820945 , 0.925979138	},
                            {16384, 0.942279834 , 0.636038888	},
                            {19904, 0.7 , 0.5025	},
                            {23424, 0.5025	    , 0.375 },
                            {26944, 0.315	    , 0.2},
                            {30464, 0.1 , 0.075	}
                    },

                    {
                            {0    , 21    , 14.175    },
                            {1024 , 19    , 12.825    },
                            {2048 , 17    , 11.475    },
                            {3072 , 15    , 10.125    },
                            {4096 , 13.5  , 9.1125    },
                            {5120 , 11.74420243 , 7.92733664	},
                            {6144 , 10.23318033 , 6.907396723	},
                            {7168 , 8.862260105 , 5.982025571	},
                            {8192 , 7.58476683  , 5.119717610	},
                            {9216 , 6.359222215 , 4.292474995	},
                            {10240, 5.225015655 , 3.526885567	},
                            {11264, 4.229174649 , 2.854692888	},
                            {12288, 3.350992637 , 2.261920030	},
                            {13312, 2.621712318 , 1.769655815	},
                            {14336, 1.92170326  , 1.297149701	},
                            {15360, 1.371820945 , 0.925979138	},
                            {16384, 0.942279834 , 0.636038888	},
                            {19904, 0.7 , 0.5025	},
                            {23424, 0.5025	    , 0.375 },
                            {26944, 0.315	    , 0.2},
                            {30464, 0.1 , 0.075	}
                    },

                    {
                            {0  ,26.1	,16	},
                            {118  ,22.1	,13.8	},
                            {236  ,19  	,11.5 	},
                            {354  ,15.5	,9.6  	},
                            {472  ,12.5	,7.7	},
                            {590  ,9.8 	,6.2  	},
                            {708  ,7.5  ,4.7  	},
                            {826  ,5.5  ,3.4  	},
                            {944  ,3.9  ,2.3  	},
                            {1062 ,3.1  ,1.68  	},
                            {1180 ,1.7  ,1.08  	},
                            {1236 ,1.3  ,0.78  	},
                            {1292 ,0.9  ,0.54  	},
                            {1348 ,0.6  ,0.36  	},
                            {1404 ,0.2  ,0.12  	}
                    },

                    {
                            {0  ,26.1	,16	},
                            {118  ,22.1	,13.8	},
                            {236  ,19  	,11.5 	},
                            {354  ,15.5	,9.6  	},
                            {472  ,12.5	,7.7	},
                            {590  ,9.8 	,6.2  	},
                            {708  ,7.5  ,4.7  	},
                            {826  ,5.5  ,3.4  	},
                            {944  ,3.9  ,2.3  	},
                            {1062 ,3.1  ,1.68  	},
                            {1180 ,1.7  ,1.08  	},
                            {1236 ,1.3  ,0.78  	},
                            {1292 ,0.9  ,0.54  	},
                            {1348 ,0.6  ,0.36  	},
                            {1404 ,0.2  ,0.12  	}
                    },

                    {
                            {0    , 24.1	, 17	},
                            {1024 , 21.8	, 15.96},
                            {2048 , 19.6	, 14.92},
                            {3072 , 17.6	, 13.881},
                            {4096 , 15.7	, 12.84	},
                            {5120 , 13.8	, 11.8	},
                            {6144 , 12.3	, 10.76},
                            {7168 , 10.5	, 9.72	},
                            {8192 , 9.2	    , 8.68	},
                            {9216 , 8	    , 7.64	},
                            {10240, 6.6	    , 6.6	},
                            {11264, 5.3	    , 5.56	},
                            {12288, 4.4	    , 4.52	},
                            {13312, 3.5	    , 3.48	},
                            {14336, 2.7	    , 2.44	},
                            {15360, 2	    , 1.4	},
                            {16384, 1.5	    , 1	    },
                            {20144, 1.2	    , 0		},
                            {23904, 0.8	    , 0		},
                            {27664, 0.5	    , 0		},
                            {31424, 0.2	    , 0     }
                    },

                    {
                            {0    , 24.1	, 17	},
                            {1024 , 21.8	, 15.96},
                            {2048 , 19.6	, 14.92},
                            {3072 , 17.6	, 13.881},
                            {4096 , 15.7	, 12.84	},
                            {5120 , 13.8	, 11.8	},
                            {6144 , 12.3	, 10.76},
                            {7168 , 10.5	, 9.72	},
                            {8192 , 9.2	    , 8.68	},
                            {9216 , 8	    , 7.64	},
                            {10240, 6.6	    , 6.6	},
                            {11264, 5.3	    , 5.56	},
                            {12288, 4.4	    , 4.52	},
                            {13312, 3.5	    , 3.48	},
                            {14336, 2.7	    , 2.44	},
                            {15360, 2	    , 1.4	},
                            {16384, 1.5	    , 1	    },
                            {20144, 1.2	    , 0		},
                            {23904, 0.8	    , 0		},
                            {27664, 0.5	    , 0		},
                            {31424, 0.2	    , 0		}
                    },

                    {
                            {0    , 14.1	    , 0},
                            {1024 , 12.7	, 0},
                            {2048 , 11.4	, 0},
                            {3072 , 10.2	, 0},
                            {4096 , 9	    , 0},
                            {5120 , 7.9	    , 0},
                            {6144 , 6.9	    , 0},
                            {7168 , 5.9	    , 0},
                            {8192 , 5.1	    , 0},
                            {9216 , 4.3	    , 0},
                            {10240, 3.5	    , 0},
                            {11264, 2.8	    , 0},
                            {12288, 2.28    , 0},
                            {13312, 1.73    , 0},
                            {14336, 1.3	    , 0},
                            {15360, 0.95    , 0},
                            {16384, 0.6	    , 0},
                            {19904, 0.45	, 0},
                            {23424, 0.3	    , 0},
                            {26944, 0.2	    , 0},
                            {30464, 0.1	    , 0}
                    },

                    {
                            {0    , 14.1	    , 0},
                            {1024 , 12.7	, 0},
                            {2048 , 11.4	, 0},
                            {3072 , 10.2	, 0},
                            {4096 , 9	    , 0},
                            {5120 , 7.9	    , 0},
                            {6144 , 6.9	    , 0},
                            {7168 , 5.9	    , 0},
                            {8192 , 5.1	    , 0},
                            {9216 , 4.3	    , 0},
                            {10240, 3.5	    , 0},
                            {11264, 2.8	    , 0},
                            {12288, 2.28    , 0},
                            {13312, 1.73    , 0},
                            {14336, 1.3	    , 0},
                            {15360, 0.95    , 0},
                            {16384, 0.6	    , 0},
                            {19904, 0.45	, 0},
                            {23424, 0.3	    , 0},
                            {26944, 0.2	    , 0},
                            {30464, 0.1	    , 0}
                    },

                    {
                            {0    , 29.4	, 0		    },
                            {100  , 26.5	, 0		    },
                            {200  , 24	    , 0		    },
                            {300  , 21.6	, 0		    },
                            {400  , 19	    , 0		    },
                            {500  , 17.1	, 0		    },
                            {600  , 15	    , 0		    },
                            {700  , 13.1	, 0		    },
                            {800  , 11.3	, 0		    },
                            {900  , 9.7	    , 0		    },
                            {1000 , 8.2	    , 0		    },
                            {1100 , 6.6	    , 0		    },
                            {1200 , 5.3	    , 0		    },
                            {1300 , 4.2	    , 0		    },
                            {1400 , 3.3	    , 0		    },
                            {1500 , 2.6	    , 0		    },
                            {1600 , 2	    , 0		    },
                            {1700 , 1.5	    , 0		    },
                            {1770 , 1	    , 0	        }
                    },

                    {
                            {0    , 28.4	, 0		    },
                            {100  , 25.6	, 0		    },
                            {200  , 23.1	, 0		    },
                            {300  , 20.6	, 0		    },
                            {400  , 18.9	, 0		    },
                            {500  , 16.8	, 0		    },
                            {600  , 15	    , 0		    },
                            {700  , 13.1	, 0		    },
                            {800  , 11.5	, 0		    },
                            {900  , 9.9	    , 0		    },
                            {1000 , 8.5	    , 0		    },
                            {1100 , 7.1	    , 0		    },
                            {1200 , 5.8	    , 0		    },
                            {1300 , 4.8	    , 0		    },
                            {1400 , 3.9	    , 0		    },
                            {1500 , 3.2	    , 0		    },
                            {1600 , 2.7	    , 0		    },
                            {1700 , 2.3	    , 0		    },
                            {1770 , 2	    , 0	        }
                    },

                    {
                            {0    , 14.6	, 0		    },
                            {198  , 12.3 	, 0		    },
                            {298  , 11.2 	, 0		    },
                            {398  , 9.7 	, 0		    },
                            {498  , 8.6 	, 0		    },
                            {598  , 7.65	, 0		    },
                            {698  , 6.5 	, 0		    },
                            {798  , 5.9 	, 0		    },
                            {898  , 4.8 	, 0		    },
                            {998  , 4.0	    , 0		    },
                            {1098 , 3.3	    , 0		    },
                            {1198 , 2.65	, 0		    },
                            {1298 , 2.1	    , 0		    },
                            {1398 , 1.6	    , 0		    },
                            {1498 , 1.3	    , 0		    },
                            {1598 , 0.95 	, 0		    },
                            {1698 , 0.7 	, 0		    },
                            {1770 , 0.5 	, 0	        }
                    },

                    {
                            {0    , 14.6	, 0		    },
                            {198  , 12.3	, 0		    },
                            {298  , 11.2	, 0		    },
                            {398  , 9.7	    , 0		    },
                            {498  , 8.6	    , 0		    },
                            {598  , 7.65	, 0		    },
                            {698  , 6.5	    , 0		    },
                            {798  , 5.9	    , 0		    },
                            {898  , 4.8	    , 0		    },
                            {998  , 4.0	    , 0		    },
                            {1098 , 3.3 	, 0		    },
                            {1198 , 2.65	, 0		    },
                            {1298 , 2.1	    , 0		    },
                            {1398 , 1.6	    , 0		    },
                            {1498 , 1.3	    , 0		    },
                            {1598 , 0.95	, 0		    },
                            {1698 , 0.7	    , 0		    },
                            {1770 , 0.5	    , 0	        }
                    },

                    {
                            {0    , 21	    , 0		    },
                            {1024 , 19.0	, 0		    },
                            {2048 , 17.4	, 0		    },
                            {3072 , 15.5	, 0		    },
                            {4096 , 13.5	, 0		    },
                            {5120 , 12.2	, 0		    },
                            {6144 , 10.8	, 0		    },
                            {7168 , 9.2	    , 0		    },
                            {8192 , 7.7	    , 0		    },
                            {9216 , 6.6	    , 0		    },
                            {10240, 5.4	    , 0		    },
                            {11264, 4.4	    , 0		    },
                            {12288, 3.4	    , 0		    },
                            {13312, 2.6	    , 0		    },
                            {14336, 1.9	    , 0		    },
                            {15360, 1.4	    , 0		    },
                            {16384, 0.9	    , 0		    },
                            {19904, 0.7	    , 0		    },
                            {23424, 0.5	    , 0		    },
                            {26944, 0.3	    , 0		    },
                            {30464, 0.1	    , 0	        }
                    },

                    {
                            {0    , 21	    , 0		    },
                            {1024 , 19.0	, 0		    },
                            {2048 , 17.4	, 0		    },
                            {3072 , 15.5	, 0		    },
                            {4096 , 13.5	, 0		    },
                            {5120 , 12.2	, 0		    },
                            {6144 , 10.8	, 0		    },
                            {7168 , 9.2	    , 0		    },
                            {8192 , 7.7	    , 0		    },
                            {9216 , 6.6	    , 0		    },
                            {10240, 5.4 	, 0		    },
                            {11264, 4.4 	, 0		    },
                            {12288, 3.4 	, 0		    },
                            {13312, 2.6 	, 0		    },
                            {14336, 1.9 	, 0		    },
                            {15360, 1.4 	, 0		    },
                            {16384, 0.9 	, 0		    },
                            {19904, 0.7 	, 0		    },
                            {23424, 0.5 	, 0		    },
                            {26944, 0.3 	, 0		    },
                            {30464, 0.1 	, 0	        }
                    },

                    {
                            {0    , 28.8	, 0		    },
                            {198  , 23.8	, 0		    },
                            {298  , 21.5	, 0		    },
                            {398  , 19.0	, 0		    },
                            {498  , 17.0	, 0		    },
                            {598  , 15.0	, 0		    },
                            {698  , 13.3	, 0		    },
                            {798  , 11.5	, 0		    },
                            {898  , 9.7	    , 0		    },
                            {998  , 8.2	    , 0		    },
                            {1098 , 6.8 	, 0		    },
                            {1198 , 5.5 	, 0		    },
                            {1298 , 4.5 	, 0		    },
                            {1398 , 3.5 	, 0		    },
                            {1498 , 2.7 	, 0		    },
                            {1598 , 2.1 	, 0		    },
                            {1698 , 1.6 	, 0		    },
                            {1770 , 1.2 	, 0		    },
                            {1812 , 1   	, 0		    },
                            {1854 , 0.8 	, 0		    },
                            {1898 , 0.6 	, 0 	    }
                    },
                    {
                            {0    , 28.8	, 0		    },
                            {198  , 23.8	, 0		    },
                            {298  , 21.5	, 0		    },
                            {398  , 19.0	, 0		    },
                            {498  , 17.0	, 0		    },
                            {598  , 15.0	, 0		    },
                            {698  , 13.3	, 0		    },
                            {798  , 11.5	, 0		    },
                            {898  , 9.7	    , 0		    },
                            {998  , 8.2	    , 0		    },
                            {1098 , 6.8 	, 0		    },
                            {1198 , 5.5 	, 0		    },
                            {1298 , 4.5 	, 0		    },
                            {1398 , 3.5 	, 0		    },
                            {1498 , 2.7 	, 0		    },
                            {1598 , 2.1 	, 0		    },
                            {1698 , 1.6 	, 0		    },
                            {1770 , 1.2 	, 0		    },
                            {1812 , 1   	, 0		    },
                            {1854 , 0.8 	, 0		    },
                            {1898 , 0.6 	, 0 	    }
                    },
                    {
                            {0    , 25.8    , 0		    },
                            {320  , 21.7	, 0		    },
                            {640  , 17.7	, 0		    },
                            {960  , 14.3	, 0		    },
                            {1280 , 11.2	, 0		    },
                            {1600 , 8.5	    , 0		    },
                            {1920 , 6.1	    , 0		    },
                            {2240 , 4.1	    , 0		    },
                            {2560 , 2.6	    , 0		    },
                            {2880 , 1.7	    , 0		    },
                            {3089 , 1.2	    , 0	        }
                    },
                    {
                            {0    , 25.8	, 0		    },
                            {320  , 21.7	, 0		    },
                            {640  , 17.7	, 0		    },
                            {960  , 14.3	, 0		    },
                            {1280 , 11.2	, 0		    },
                            {1600 , 8.5	    , 0		    },
                            {1920 , 6.1	    , 0		    },
                            {2240 , 4.1	    , 0		    },
                            {2560 , 2.6	    , 0		    },
                            {2880 , 1.7	    , 0		    },
                            {3089 , 1.2	    , 0   	    }
                    },
                    {
                            {0    , 24	    , 0		    },
                            {1024 , 21.6	, 0		    },
                            {2048 , 19.0	, 0		    },
                            {3072 , 17.3	, 0		    },
                            {4096 , 15.5	, 0		    },
                            {5120 , 13.7	, 0		    },
                            {6144 , 12.1	, 0		    },
                            {7168 , 10.5	, 0		    },
                            {8192 , 9.1	    , 0		    },
                            {9216 , 7.8	    , 0		    },
                            {10240, 6.6	    , 0		    },
                            {11264, 5.3	    , 0		    },
                            {12288, 4.4	    , 0		    },
                            {13312, 3.5	    , 0		    },
                            {14336, 2.7	    , 0		    },
                            {15360, 2.1	    , 0		    },
                            {16384, 1.5	    , 0		    },
                            {20144, 1.15	, 0		    },
                            {23904, 0.8	    , 0		    },
                            {27664, 0.65	, 0		    },
                            {31424, 0.15    , 0	        }
                    },
                    {
                            {0    , 24	    , 0		    },
                            {1024 , 21.6	, 0		    },
                            {2048 , 19.0	, 0		    },
                            {3072 , 17.3	, 0		    },
                            {4096 , 15.5	, 0		    },
                            {5120 , 13.7	, 0		    },
                            {6144 , 12.1	, 0		    },
                            {7168 , 10.5	, 0		    },
                            {8192 , 9.1	    , 0		    },
                            {9216 , 7.8	    , 0		    },
                            {10240, 6.6 	, 0		    },
                            {11264, 5.3 	, 0		    },
                            {12288, 4.4 	, 0		    },
                            {13312, 3.5 	, 0		    },
                            {14336, 2.7 	, 0		    },
                            {15360, 2.1 	, 0		    },
                            {16384, 1.5 	, 0		    },
                            {20144, 1.15	, 0		    },
                            {23904, 0.8 	, 0		    },
                            {27664, 0.65	, 0		    },
                            {31424, 0.15	, 0 	    }
                    },
                    {
                            {0    , 21	    , 0		    },
                            {1024 , 18.7	, 0		    },
                            {2048 , 17.0	, 0		    },
                            {3072 , 15.3	, 0		    },
                            {4096 , 13.5	, 0		    },
                            {5120 , 12.0	, 0		    },
                            {6144 , 10.5	, 0		    },
                            {7168 , 9.1	    , 0		    },
                            {8192 , 7.8	    , 0		    },
                            {9216 , 6.4	    , 0		    },
                            {10240, 5.3	    , 0		    },
                            {11264, 4.2	    , 0		    },
                            {12288, 3.3	    , 0		    },
                            {13312, 2.6	    , 0		    },
                            {14336, 2.0	    , 0		    },
                            {15360, 1.5	    , 0		    },
                            {16384, 1.0	    , 0		    },
                            {19904, 0.8	    , 0		    },
                            {23424, 0.6	    , 0		    },
                            {26944, 0.3	    , 0		    },
                            {30464, 0.1	    , 0	        }
                    },
                    {
                            {0    , 21	    , 0		    },
                            {1024 , 18.7	, 0		    },
                            {2048 , 17.0	, 0		    },
                            {3072 , 15.3	, 0		    },
                            {4096 , 13.5	, 0		    },
                            {5120 , 12.0	, 0		    },
                            {6144 , 10.5	, 0		    },
                            {7168 , 9.1	    , 0		    },
                            {8192 , 7.8	    , 0		    },
                            {9216 , 6.4	    , 0		    },
                            {10240, 5.3 	, 0		    },
                            {11264, 4.2 	, 0		    },
                            {12288, 3.3 	, 0		    },
                            {13312, 2.6 	, 0		    },
                            {14336, 2.0 	, 0		    },
                            {15360, 1.5 	, 0		    },
                            {16384, 1.0 	, 0		    },
                            {19904, 0.8 	, 0		    },
                            {23424, 0.6 	, 0		    },
                            {26944, 0.3 	, 0		    },
                            {30464, 0.1 	, 0 	    }
                    },

                    {
                            {0    , 28.3  , 0		    },
                            {1720  , 21.2	, 0		    },
                            {2744  , 17.0	, 0		    },
                            {3768  , 13.2	, 0		    },
                            {4792  , 9.8	, 0		    },
                            {5816  , 6.9	, 0		    },
                            {6840  , 4.5	, 0		    },
                            {7864  , 2.6	, 0		    },
                            {8888  , 1.45	, 0		    },
                            {9208, 1.3      , 0         },
                            {9318, 0.9      , 0         },
                            {9428, 0.7      , 0         },
                            {9538, 0.4      , 0         },
                            {9670, 0.2      , 0     	}
                    },
                    {
                            {0    , 28.3	, 0		    },
                            {1720  , 21.2	, 0		    },
                            {2744  , 17.0	, 0		    },
                            {3768  , 13.2	, 0		    },
                            {4792  , 9.8	, 0		    },
                            {5816  , 6.9	, 0		    },
                            {6840  , 4.5	, 0		    },
                            {7864  , 2.6	, 0		    },
                            {8888  , 1.45	, 0		    },
                            {9208, 1.3  , 0     },
                            {9318, 0.9  , 0     },
                            {9428, 0.7  , 0     },
                            {9538, 0.4  , 0     },
                            {9670, 0.2  , 0 	}
                    },
                    {
                            {0    , 26.0    , 0		    },
                            {100   , 22.8	, 0		    },
                            {200   , 20.0	, 0		    },
                            {300   , 17.3	, 0		    },
                            {400   , 14.8	, 0		    },
                            {500   , 12.7	, 0		    },
                            {600   , 10.7	, 0		    },
                            {700   , 8.8	, 0		    },
                            {800   , 7.2	, 0		    },
                            {900   , 5.8	, 0		    },
                            {1000  , 4.6	, 0		    },
                            {1100  , 3.6	, 0		    },
                            {1174  , 3.0    , 0	        }
                    },

                    {
                            {0    , 26.0	    , 0		    },
                            {100   , 22.8	, 0		    },
                            {200   , 20.0	, 0		    },
                            {300   , 17.3	, 0		    },
                            {400   , 14.8	, 0		    },
                            {500   , 12.7	, 0		    },
                            {600   , 10.7	, 0		    },
                            {700   , 8.8	, 0		    },
                            {800   , 7.2	, 0		    },
                            {900   , 5.8	, 0		    },
                            {1000  , 4.6	, 0		    },
                            {1100  , 3.6	, 0		    },
                            {1174  , 3.0	, 0	  	    }
                    },
                    {
                            {0    , 24.3	, 0		    },
                            {250   , 22.7	, 0		    },
                            {500   , 19.8	, 0		    },
                            {750   , 16.8	, 0		    },
                            {1000  , 14.2	, 0		    },
                            {1250  , 11.8	, 0		    },
                            {1500  , 9.5	, 0		    },
                            {1750  , 7.6	, 0		    },
                            {2000  , 5.8	, 0		    },
                            {2250  , 4.2	, 0		    },
                            {2500  , 2.4	, 0		    },
                            {2865  , 1.2	, 0	        }
                    },

                    {
                            {0    , 24.3	, 0		    },
                            {250   , 22.7	, 0		    },
                            {500   , 19.8	, 0		    },
                            {750   , 16.8	, 0		    },
                            {1000  , 14.2	, 0		    },
                            {1250  , 11.8	, 0		    },
                            {1500  , 9.5	, 0		    },
                            {1750  , 7.6	, 0		    },
                            {2000  , 5.8	, 0		    },
                            {2250  , 4.2	, 0		    },
                            {2500  , 2.4	, 0		    },
                            {2865  , 1.2	, 0	        }
                    }
            };

    /**
     * Row count of each ang_table table, by iModel. The bracket searches stop at this count and
     * max_zoom is read from the row before it, so each entry must equal the real row count.
     * Example: iModel 2 (SPD160, NTSC) has 15 rows, so its max_zoom is 1404.
     */
    private static int table_size[] =
            {
                    21, 21, 15, 15, 21, 21, 21,21, 19, 19, 18, 18, 21,
                    21, 21, 21, 11, 11, 21,
                    21, 21, 21, 14, 14, 13,	13,	12,	12
            };

    /**
     * One-based row number, per iModel, of the zoom value getZoomIn treats as the digital zoom
     * boundary. For iModel 0 the value 17 selects row index 16, zoom 16384; where it equals
     * table_size, as for iModel 8 (B101T, NTSC, 19 rows), the boundary coincides with max_zoom and
     * only the max_zoom cap matters.
     */
    private static int dzoom_line[] =
            {
                    17, 17, 11, 11, 17, 17, 17, 17, 19, 19, 18, 18, 17,
                    17, 18, 18, 11, 11, 17,
                    17, 17, 17, 10, 10, 13,	13,	12,	12
            };

    /**
     * Height-to-width factor per iModel that getMovePT multiplies the rebuilt view width by to get
     * the view height; for iModel 0 the factor 0.75 turns a width of 400 into a height of 300.
     */
    private static double xy_ratio_table[] =
            {
                    0.75, 0.73, 0.60, 0.71, 0.74, 0.73, 0.75, 0.63, 0.74, 0.61, 0.75, 0.63,
                    0.75, 0.73, 0.75, 0.63, 0.73, 0.73, 0.72, 0.69,
                    0.74, 0.69, 0.74, 0.69, 0.61, 0.58, 0.73, 0.69
            };

    //시작, 끝을 표현하기 위한 클래스. 실제 카메라 값에서 사용되기 때문에 xyz가 아님.
    public static class DPoint {
        /**
         * As a getMovePT argument, x and y are a pixel offset on the 720 x 486 screen. In the
         * dt1/dt2 scratch points they carry a table pair instead: (zoom, angle) in getMovePT but
         * (angle, zoom) in getZoomIn.
         */
        public double x;
        public double y;

        public DPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public DPoint() {
            this.x = 0;
            this.y = 0;
        }
    }

    /**
     * Mutable pan/tilt/zoom holder used as input and output. getMovePT fills only p and t,
     * getZoomIn only z, so a caller reading the other fields of dst sees whatever was stored there
     * before.
     */
    public static class PtzPos {
        public double t;
        public double p;
        public double z;

        /**
         * Arguments go in (pan, tilt, zoom) order even though the fields are declared tilt first.
         */
        public PtzPos(double pan, double tilt, double zoom) {
            this.p = pan;
            this.t = tilt;
            this.z = zoom;
        }
        //디폴트 생성자 사용시 -1 값을 사용
        public PtzPos() {
            this.t = -1f;
            this.p = -1f;
            this.z = 0;
        }
    }

    /**
     * Scratch endpoints handed to JPtzMath.getMiddle. Both methods overwrite them, and getZoomIn
     * calls getMovePT between its own uses, so their contents are valid only until the next write;
     * concurrent callers share these same two objects.
     */
    private static DPoint dt1 = new DPoint();
    private static DPoint dt2 = new DPoint();

    /**
     * Prints the raw arguments to standard output on every call before mapping them. Names are
     * matched exactly and case-sensitively through compareTo, and a null model throws
     * NullPointerException at the first comparison. Bit 0 of option becomes iVideoType in every
     * branch.
     */
    public static void SetModel(String model, int option) {
        System.out.println("model : " + model + "  option : " + option);
        // For B101T, bit 1 selects B101Z and bit 2 selects SPD3000. Bit 2 is tested last, so it
        // wins when both are set: option 6 gives SPD3000 and option 7 gives SPD3000 on PAL, iModel
        // 7*2+1 = 15.
        if (model.compareTo("B101T") == 0)
        {
            iVideoType = (option & 1);
            iModelType = B101T;
            if((option & 2)==2)
                iModelType = B101Z;
            if((option & 4)==4)
                iModelType = SPD3000;
        }

        else if (model.compareTo("B101MT") == 0) {
            // B101MT has no variants and always maps to SPD3000, the same tables as B101T with bit
            // 2 set.
            iVideoType = (option & 1);
            iModelType = SPD3000;
        }
        else if (model.compareTo("SPD160") == 0 || model.compareTo("SPD160T") == 0) {
            iModelType    = SPD160;
            iVideoType     = (option&1);
        }
        else if (model.compareTo("SPD250") == 0 || model.compareTo("SPD250T") == 0) {
            // Bit 1 switches SPD250 to the SPD250Z tables; with option 3 the result is SPD250Z on
            // PAL, iModel 3*2+1 = 7.
            if((option&2)==2)
                iModelType = SPD250Z;
            else
                iModelType = SPD250;
            iVideoType     = (option&1);
        }
        else if (model.compareTo("SPD180") == 0 || model.compareTo("SPD180T") == 0) {
            iModelType    = SPD180;
            iVideoType     = (option & 1);
        }
        else if (model.compareTo("SPD260") == 0 || model.compareTo("SPD260T") == 0) {
            iModelType    = SPD260;
            iVideoType     = (option & 1);
        }
        else if (model.compareTo("SPD250M") == 0){
            iModelType = SPD250M;
            iVideoType     = (option&1);
        }
        else if(model.compareTo("SPD260M") == 0){
            iModelType = SPD260M;
            iVideoType     = (option&1);
        }
        else if(model.compareTo("SPD350MH") == 0){
            iModelType = SPD350MH;
            iVideoType     = (option&1);
        }
        else if(model.compareTo("SPD350M") == 0){
            iModelType = SPD350M;
            iVideoType     = (option&1);
        }
        else if(model.compareTo("SPD180M") == 0){
            iModelType = SPD180M;
            iVideoType     = (option&1);
        }
        else if(model.compareTo("SPD100M") == 0){
            iModelType = SPD100M;
            iVideoType     = (option&1);
        }

        else {
            // Any name not matched above falls back to the SPD250 tables, so an unknown model
            // yields SPD250 results rather than an error.
            iModelType = SPD250;
            iVideoType = (option & 1);
        }

        // Combines the two codes into the table index. The highest code, 13, with PAL gives 27,
        // the last entry of every per-table array; SPD180M (9) on NTSC gives 18.
        iModel = iVideoType + iModelType * 2;
    }

    //! Zoom level을 계산한다. (상태 정보 return)
    /*!
     @param	src	: 현재 ZOOM 값이 담겨있는 구조체
     @param	dst	: 계산된 값을 담을 구조체
     @param	pt	: Zoom 선택 영역의 크기
     @return Zoom 가능 여부 정보. (불가 -1.0, 가능 0.0)*/
    static public double getZoomIn(PtzPos src, PtzPos dst,
                                   DPoint pt) {
        // Works backwards from the selection: first the angle that half the selection width covers
        // at the current zoom, then the zoom position whose table angle matches it. Only dst.z is
        // written. The local table_size hides the static array of the same name, which is why the
        // max_zoom lookup further down qualifies it with the class name.
        int table_size = JPtzAreaZoomRule.table_size[JPtzAreaZoomRule.iModel];
        int i;
        // Pan and tilt are set to zero so getMovePT measures from a fixed straight-ahead
        // direction, independent of where the camera points; only the current zoom is carried
        // over. getMovePT's preconditions on src.z apply here as well.
        PtzPos temp_src = new PtzPos(0.0, 0.0, src.z);
        PtzPos temp_dst = new PtzPos(0.0, 0.0, 0.0);

        // A selection is refused only when both sides are zero or negative; the zoom then stays at
        // src.z and -1.0 is returned. A zero height with a positive width passes, because pt.x /
        // 0.0 is infinite and skips the aspect correction.
        if (pt.x <= 0.0 && pt.y <= 0.0) {
            dst.z = src.z;
            return -1.0;
        }

        //선택 영역의 가로/세로 비율을 화면 비율(720:486) 이상으로 맞춘다.
        if(pt.x / pt.y < 1.4814814814814814){
            // Widening writes back into the caller's DPoint. Example: a 100 x 90 selection has
            // ratio 1.11, below 720/486, so pt.x becomes 90 * 1.4815 = 133.3, and the zoom is then
            // chosen from that width.
            pt.x = pt.y * 1.4814814814814814;
        }

        // 선택 영역 가로 절반에 해당하는 가로각을 구한다.
        getMovePT(temp_src, temp_dst, new DPoint(pt.x / 2, 0));

        // Clamps the measured angle to the table's range, from the first row's angle down to the
        // last row's. This guarantees the search below finds a bracket; an angle outside that
        // range would let i reach table_size and index past the table.
        if( temp_dst.p >= JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][0][1] ){
            temp_dst.p = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][0][1];
        }

        if(temp_dst.p <= JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][table_size-1][1]){
            temp_dst.p = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][table_size-1][1];
        }

        // 가로 해상도상으로 해당 선택 영역이 보이는 가로각을 구한다.
        for (i = 1; i < table_size; i++) {
            // Because angles fall row by row, rows i-1 and i bracket the angle when angle[i] <= p
            // <= angle[i-1]; a value equal to a row angle matches the earlier pair first. Example
            // for iModel 0: p = 10 lies between 10.233 (row 6) and 8.862 (row 7), so the loop
            // stops at i = 7.
            if (JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i][1] <= temp_dst.p && temp_dst.p <= JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i - 1][1])
            {
                break;
            }// end if
        }// end for

        // Stored as (angle, zoom), the reverse of getMovePT, so getMiddle receives p on the angle
        // axis and yields a zoom position.
        JPtzAreaZoomRule.dt1.x = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i - 1][1];
        JPtzAreaZoomRule.dt1.y = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i - 1][0];
        JPtzAreaZoomRule.dt2.x = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i][1];
        JPtzAreaZoomRule.dt2.y = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i][0];

        // In the p = 10 example the two points span zoom positions 6144 and 7168; the rounded
        // value is then subject to the two limits below.
        dst.z = JPtzMath.roundToDouble(JPtzMath.getMiddle(JPtzAreaZoomRule.dt1, JPtzAreaZoomRule.dt2, temp_dst.p));

        //최대줌 영역의 줌 값
        double max_zoom = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][JPtzAreaZoomRule.table_size[JPtzAreaZoomRule.iModel] - 1][0];

        //설정한 디지털 줌 경계 값
        double d_zoom = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][JPtzAreaZoomRule.dzoom_line[JPtzAreaZoomRule.iModel] - 1][0];

        //디지털 줌 경계를 넘어가면 경계 값에서 멈춘다.
        if(src.z < d_zoom &&  dst.z > d_zoom){
            // A zoom that starts below the boundary and would cross it stops exactly on it, while
            // a call starting at or above the boundary is not held back. Example for iModel 0:
            // src.z 8000 with a computed 20000 gives 16384; a second call from 16384 may reach
            // 20000.
            dst.z = d_zoom;
        }

        //최고 배율 이상 Zoom 불가.
        if(dst.z > max_zoom){
            // Upper cap at the last row's zoom, 30464 for iModel 0. Both limits only lower dst.z;
            // nothing compares the result with src.z from below, so dst.z can end up smaller than
            // src.z.
            dst.z = max_zoom;
        }
        // Every path past the early return reports 0.0, including cases where a clamp or limit
        // changed the result.
        return 0.0;
    }// end funtion

    //! 모니터 위치를 PTZ 좌표(팬, 틸트)로 변환.
    /*!
     @param	src	: 카메라 현재 위치(PTZ)
     @param	dst	: 계산된 팬, 틸트 값을 담을 구조체
     @param	pt	: 구할 위치
     @return 항상 0.0*/
    static public double getMovePT(PtzPos src, PtzPos dst,
                                   DPoint pt) {
        // Converts a pixel offset from the screen centre, at the camera's current pan, tilt and
        // zoom, into absolute pan and tilt. The view width at the current zoom is rebuilt from the
        // table angle, the offset is scaled to a point beside a forward distance of 1000, that
        // point is combined with pan and tilt through JPtzMath.dcos and dsin, and its direction is
        // read back as angles. Only dst.p and dst.t are written; src and dst.z are left as they
        // were.
        int table_size = JPtzAreaZoomRule.table_size[JPtzAreaZoomRule.iModel];
        int i;
        double tilt, pan;
        double basis_width;

        tilt = src.t;
        pan = src.p;

        // 현재 줌 값이 있는 구간을 찾아낸다.
        for( i = 1; i < table_size ; i++ )
        {
            // Finds rows with zoom[i-1] <= src.z <= zoom[i]. src.z must lie between 0 and the last
            // row's zoom; otherwise the loop ends with i = table_size and the row reads below
            // throw ArrayIndexOutOfBoundsException. Example for iModel 0: src.z 5000 stops at i =
            // 5, between 4096 and 5120.
            if( JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i-1][0]<=src.z && src.z <= JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i][0]){
                break;
            }
        }

        // Stored as (zoom, angle), so getMiddle receives src.z on the zoom axis and returns an
        // angle.
        JPtzAreaZoomRule.dt1.x = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i-1][0];
        JPtzAreaZoomRule.dt1.y = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i-1][1];
        JPtzAreaZoomRule.dt2.x = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i][0];
        JPtzAreaZoomRule.dt2.y = JPtzAreaZoomRule.ang_table[JPtzAreaZoomRule.iModel][i][1];

        // Twice 1000 times the tangent of the table angle, where 1000 is the forward distance used
        // for tx, ty and zz below; an offset of pt.x = 360, half of SCR_X, therefore lands 1000
        // times that tangent to the side.
        basis_width = 2000 * Math.tan(JPtzMath.angToRad(JPtzMath.getMiddle(JPtzAreaZoomRule.dt1, JPtzAreaZoomRule.dt2, src.z)));
        // Example: a basis_width of 400 on iModel 0, whose ratio is 0.75, gives a basis_height of
        // 300.
        double basis_height = JPtzAreaZoomRule.xy_ratio_table[JPtzAreaZoomRule.iModel] * basis_width;

        // Offsets scale linearly with the view size: pt.x 180 with basis_width 400 gives 400 * 180
        // / 720 = 100, and pt.y 243 with basis_height 300 gives 300 * 243 / 486 = 150.
        double basis_val_x = basis_width * pt.x / JPtzAreaZoomRule.SCR_X;
        double basis_val_y = basis_height * pt.y / JPtzAreaZoomRule.SCR_Y;

        // 결과값은 사용되지 않음
        JPtzMath.dcos(tilt);
        JPtzMath.dcos(pan);
        JPtzMath.dcos(tilt);
        JPtzMath.dsin(pan);
        JPtzMath.dsin(tilt);

        // 선택 위치를 카메라 기준 xyz 좌표로 변환한다.
        double tx = JPtzMath.dcos(tilt) * 1000.0 * JPtzMath.dcos(pan) + -JPtzMath.dsin(pan) * basis_val_x
                + JPtzMath.dsin(tilt) * basis_val_y * -JPtzMath.dcos(pan);
        // ty uses the same three terms as tx with the pan cosine and sine trading places: the
        // forward term takes dsin(pan) instead of dcos(pan), the sideways term dcos(pan) instead
        // of -dsin(pan), and the vertical term -dsin(pan) instead of -dcos(pan).
        double ty = JPtzMath.dcos(tilt) * 1000.0 * JPtzMath.dsin(pan) + basis_val_x * JPtzMath.dcos(pan)
                + JPtzMath.dsin(tilt) * basis_val_y * -JPtzMath.dsin(pan);
        double zz = JPtzMath.dsin(tilt) * 1000.0 + basis_val_y * JPtzMath.dcos(tilt);
        // A negative vertical component is cut to zero before the length is taken, so both xx and
        // the tilt computed from zz see a height of at least zero.
        if(zz < 0)
            zz = 0;

        // xx is the length of (tx, ty, zz), taken after the zz clamp so that it matches the zz
        // passed with it to JPtzMath.dasin.
        double xx = Math.sqrt(Math.pow(tx, 2.0) + Math.pow(ty, 2.0) + Math.pow(zz, 2.0));

        // 팬, 틸트 각을 구한다.
        dst.p = (JPtzMath.datan(tx, ty));
        // Tilt comes from JPtzMath.dasin of the length and the vertical component, as pan on the
        // line above comes from JPtzMath.datan of tx and ty.
        dst.t = (JPtzMath.dasin(xx, zz));

        // Results are forced into pan 0 to 360 and tilt 0 to 90 by cutting to the nearest bound
        // rather than wrapping, so a pan of -5 becomes 0, not 355.
        if(dst.p < 0)
            dst.p = 0;
        if(dst.p > 360)
            dst.p = 360;
        if(dst.t < 0)
            dst.t = 0;
        if(dst.t > 90)
            dst.t = 90;

        // Always 0.0; the result reaches the caller only through dst.
        return 0.0;

    }


}
