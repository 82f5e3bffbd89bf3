/*
 * Adds nothing to ReadStuData; the same student rows under another name.
 */
package com.melvavio.htreader.homeworkAndExam;

import com.melvavio.htreader.homework.ReadStuData;

public class StudentsInfo extends ReadStuData {
}
