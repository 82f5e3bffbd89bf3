/*
 * Names the question-type groups; the first six constants match ScoreTotal's field names.
 */
package com.melvavio.htreader.quesBean;

public enum TitleType {
    selectArr,
    multiSelectArr,
    checkArr,
    setValueArr,
    valueArr,
    qAArr,
    mcjsArr,
    discussArr,
    zwtArr,
    jstArr,
    cztArr,
    alfxtArr,
    sxtArr,
    hdsjtArr,
    ywjcxltArr

}
