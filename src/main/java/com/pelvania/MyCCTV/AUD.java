package com.pelvania.MyCCTV;

class AUD {
    int	primary_pic_type;   	// 0 Intra only,   1 Intra Prediction(P, SP), 2 Intra, Inter Prediction(B, SI)
}
