/*
 * Adds nothing to TestPaperQuestionResult; homework detail reuses that shape unchanged.
 */
package com.melvavio.htreader.bean;

import com.melvavio.htreader.quesBean.TestPaperQuestionResult;

public class HomeWorkDetailInfo extends TestPaperQuestionResult {
}
