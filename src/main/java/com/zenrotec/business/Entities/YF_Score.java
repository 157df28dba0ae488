/*
 * Serializable pair of a score, held as text, and its note.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * 业分值
 */
public class YF_Score implements Serializable {
   public String  Memo;   //说明
    public String  Score;   //得分
}
