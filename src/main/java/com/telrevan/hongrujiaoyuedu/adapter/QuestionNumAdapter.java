/*
 * Fills a grid of question numbers for one page of answer records: cell p shows the record at
 * startIndex + p in the shared list, and count cells are shown. With startIndex 20 and count 10,
 * cell 3 shows record 23. count must not run past the end of the list, or lookups throw
 * IndexOutOfBoundsException. Text color and border show whether a question is unanswered, wrong or
 * answered, and while isTesting is set, answers that are not wrong keep the normal border.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.AnswerRecord;

import java.util.List;

public class QuestionNumAdapter extends BaseAdapter {
    List<AnswerRecord> list;
    Context mContext;
    int count;

    /**
     * This does not redraw anything itself, so the caller must call notifyDataSetChanged for
     * visible cells to change.
     */
    public void setIsTesting(boolean isTesting) {
        this.isTesting = isTesting;
    }

    boolean isTesting=false;
    int startIndex;

    public QuestionNumAdapter(List<AnswerRecord> list, Context mContext, int startIndex,int count) {
        this.list = list;
        this.mContext = mContext;
        this.startIndex=startIndex;
        this.count=count;
    }

    public int getStartIndex(){
        return startIndex;
    }
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(startIndex+position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(startIndex+position).getQuestionNum();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=View.inflate(mContext,R.layout.item_of_question_num,null);
        }
        // The item layout must contain a TextView with the id android.R.id.text1.
        TextView textView=(TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(list.get(startIndex+position).getQuestionNum()+"");
        textView.setTextColor(list.get(startIndex+position).getDoStatus()==AnswerRecord.NOT_TO_DO? Color.BLACK:0xff27a1d9);
        // DO_ERROR is checked first, so a wrong answer shows its error border even while testing.
        // Otherwise an unanswered cell, or any cell while testing, gets the normal border, and the
        // rest get grid_border_dui.
        textView.setBackgroundResource(
                list.get(startIndex+position).getDoStatus()==AnswerRecord.DO_ERROR?R.drawable.grid_border_error
                        :list.get(startIndex+position).getDoStatus()==AnswerRecord.NOT_TO_DO||isTesting? R.drawable.grid_border_normal:R.drawable.grid_border_dui);
        return convertView;
    }
}
