/*
 * Carries one activity's parameters to a board web page. Setters fill the fields before the page
 * loads; once it finishes, onPageFinished picks one of three page calls by the value of type.
 * "lasttip" sends four positional arguments to window.setLasttip, "videoQa" sends seven to
 * window.setActParam, and any other value sends a JSON object of the activity, course and user
 * fields to window.setActParam. Every argument is escaped through jsString so that it stays inside
 * its single-quoted literal.
 */
package com.dortefen.pcourse.board.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardViewClient extends WebViewClient {
    /**
     * Read only in the "lasttip" branch, like stupoint. type selects the branch.
     */
    public String nodoCount;
    public String stupoint;
    public String type;
    private String task_id;
    private String termcourse_id;
    private String class_id;
    private String user_id;
    private String course_id;
    /**
     * These six start as "". pop_msg and act_require_message have replaceAll called on them, so
     * they must stay non-null.
     */
    private String board_id = "";
    private String act_id = "";
    private String act_type_id = "";
    private String pop_msg = "";
    private String pop_voice = "";
    private String act_require_message = "";
    private String act_type_name;// 活动类型的名称
    private String act_name;// 活动名称
    private String is_commit;// 活动是否执行
    private String need_point;// 活动执行后可得到的推币数
    /**
     * Read only into the JSON branch as PRO_OVER.
     */
    private String pro_over;
    /**
     * Sent only as the fourth argument of setLasttip.
     */
    public String next_act_id;
    /**
     * An int that stays 0 when unset, so the "videoQa" branch then sends "0".
     */
    private int qaTime;
    private String qaId;

    /**
     * realname and headImage appear only in the JSON branch, as REALNAME and HEADIMG_PATH.
     */
    private String realname;
    private String headImage;
    public String course_type;

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getNext_act_id() {
        return next_act_id;
    }

    public void setNext_act_id(String next_act_id) {
        this.next_act_id = next_act_id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getStupoint() {
        return stupoint;
    }

    public void setStupoint(String stupoint) {
        this.stupoint = stupoint;
    }

    public String getNodoCount() {
        return nodoCount;
    }

    public void setNodoCount(String nodoCount) {
        this.nodoCount = nodoCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTermcourse_id() {
        return termcourse_id;
    }

    public void setTermcourse_id(String termcourse_id) {
        this.termcourse_id = termcourse_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    /**
     * Private, unlike the other getters, so act_id can be set from outside but is read only here.
     */
    private String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public String getAct_type_id() {
        return act_type_id;
    }

    public void setAct_type_id(String act_type_id) {
        this.act_type_id = act_type_id;
    }

    public String getBoard_id() {
        return board_id;
    }

    public void setBoard_id(String board_id) {
        this.board_id = board_id;
    }

    public String getPop_msg() {
        return pop_msg;
    }

    public void setPop_msg(String pop_msg) {
        this.pop_msg = pop_msg;
    }

    public String getPop_voice() {
        return pop_voice;
    }

    public void setPop_voice(String pop_voice) {
        this.pop_voice = pop_voice;
    }

    public String getAct_require_message() {
        return act_require_message;
    }

    public void setAct_require_message(String act_require_message) {
        this.act_require_message = act_require_message;
    }

    public String getAct_type_name() {
        return act_type_name;
    }

    public void setAct_type_name(String act_type_name) {
        this.act_type_name = act_type_name;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getIs_commit() {
        return is_commit;
    }

    public void setIs_commit(String is_commit) {
        this.is_commit = is_commit;
    }

    public String getNeed_point() {
        return need_point;
    }

    public void setNeed_point(String need_point) {
        this.need_point = need_point;
    }

    public String getPro_over() {
        return pro_over;
    }

    public void setPro_over(String pro_over) {
        this.pro_over = pro_over;
    }

    public int getQaTime() {
        return qaTime;
    }

    public void setQaTime(int qaTime) {
        this.qaTime = qaTime;
    }

    public String getQaId() {
        return qaId;
    }

    public void setQaId(String qaId) {
        this.qaId = qaId;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Calling equals on the literal keeps a null type from throwing; null or any unmatched
        // value falls to the JSON branch.
        if ("lasttip".equals(this.getType())) {
            // Arguments are positional: need_point, nodoCount, stupoint, next_act_id. A null field
            // arrives as the text "null", because jsString uses String.valueOf.
            view.loadUrl("javascript:window.setLasttip('" + jsString(this.getNeed_point())
                    + "','" + jsString(this.getNodoCount()) + "','"
                    + jsString(this.getStupoint()) + "','"
                    + jsString(this.getNext_act_id()) + "')");
        } else if ("videoQa".equals(this.getType())) {
            // Seven positional arguments, with qaTime converted to text, so 30 becomes "30". Unset
            // ids arrive as "null".
            view.loadUrl("javascript:window.setActParam('"
                    + jsString(this.getQaTime()) + "','"
                    + jsString(this.getQaId()) + "','"
                    + jsString(this.getAct_id()) + "','"
                    + jsString(this.getUser_id()) + "','"
                    + jsString(this.getTermcourse_id()) + "','"
                    + jsString(this.getClass_id()) + "','"
                    + jsString(this.getTask_id()) + "')"
            );
        } else {
            /* 向视频采播板发送参数,包进Json。 */
            JSONObject outData = new JSONObject();
            // Any key whose getter returns null, such as an unset realname or course_type, is left
            // out of the JSON, because put with null stores nothing.
            try {
                outData.put("ACT_ID", this.getAct_id());
                outData.put("ACT_TYPE", this.getAct_type_id());
                outData.put("TASK_ID", this.getTask_id());
                outData.put("TERMCOURSE_ID", this.getTermcourse_id());
                outData.put("CLASS_ID", this.getClass_id());
                outData.put("USER_ID", this.getUser_id());
                outData.put("REALNAME", this.getRealname());
                outData.put("HEADIMG_PATH", this.getHeadImage());
                outData.put("COURSE_ID", this.getCourse_id());
                outData.put("BOARD_ID", this.getBoard_id());
                outData.put("COURSE_TYPE", this.getCourse_type());
                // Double quotes become &quot; and CR and LF become spaces, so the page sees a
                // one-line message. pop_msg starts as "" and must not be set to null, since
                // replaceAll is called on it.
                outData.put("POP_MSG",
                        this.getPop_msg().replaceAll("\"", "&quot;")
                                .replaceAll("\r", " ").replaceAll("\n", " "));
                outData.put("POP_VOICE", this.getPop_voice());
                // Unlike POP_MSG, only double quotes are replaced here, so line breaks stay in the
                // value.
                outData.put("ACT_REQUIRE_MESSAGE", this
                        .getAct_require_message().replaceAll("\"", "&quot;"));
                outData.put("ACT_TYPE_NAME", this.getAct_type_name());
                outData.put("ACT_NAME", this.getAct_name());
                outData.put("IS_COMMIT", this.getIs_commit());
                outData.put("NEED_POINT", this.getNeed_point());
                outData.put("PRO_OVER", this.getPro_over());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            view.loadUrl("javascript:window.setActParam('" + jsString(outData.toString())
                    + "')");
        }
        // The base handler runs after the page call has been queued.
        super.onPageFinished(view, url);
    }

    private static String jsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
