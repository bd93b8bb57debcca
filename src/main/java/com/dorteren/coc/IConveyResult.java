package com.dorteren.coc;

import com.dorteren.coc.data.coc.Coc;

/**
 * Receives a message that CocManager.dealSms has parsed (and stored, where it is kept).
 */
public interface IConveyResult {
    void conveyResult(Coc coc);
}
