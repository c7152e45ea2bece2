/*
 * Shows a fixed help screen of six questions in an ExpandableListView, each expanding to its
 * answer. onCreate inflates the layout and attaches the inner adapter. The adapter reads the
 * activity's two arrays directly: groups holds the question titles, and childs holds, at the same
 * index, the answer rows for that question. Rows are recycled, and a layout is inflated only when
 * no view is passed in.
 */
package com.solrotro.trafficviolationrecord;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ddpaisdk.demo.R;

public class AQHelpActivity extends AppCompatActivity {
    private ExpandableListView expandableListView;
    /**
     * Question titles in display order; each title's index is its group position, and childs must
     * have an entry at that same index.
     */
    private String[] groups = {"1.手机APP如何连接记录仪？", "2.遥控器配对记录仪不成功怎么办?", "3.想清空下载视频怎么办?", "4.想要下载某个视频到相册怎么办?",
            "5.想要分享某个视频到微信怎么办?", "6.如何使用二维码扫描功能?"};

    /**
     * Answers keyed by group position: childs[i] lists the child rows under groups[i]. Every inner
     * array here holds exactly one string, so each question expands to a single answer row.
     */
    private String[][] childs = {
            {
                    "     在手机WIFI列表中连接上记录仪的WIFI " + "（WIFI名称以“vYou_DDPai_”开头，默认密码为：1234567890），然后启动APP，点击记录仪界面的右上角“连接记录仪”按钮，然后点击连接摄像机"
            }, {
            "        若按压遥控指示灯不亮，需更换遥控电池；若指示灯亮，无法拍照，则需按如下方式进行配对：到设置界面点击遥控器配对按钮后，将遥控靠近记录仪（约10cm），对着记录仪按压遥控器几次。是否配对成功：设置界面会有提示以及记录仪也会发出响声"
    },

            {
                    "      在我的页面点击通用设置，点击清除文件，再点击确认，即可清空违法处理界面的所有视频"
            }, {
            "      在我的页面点击上传列表，然后点击某个视频进入到详情页面。在视频播放器的右上方会有一个下载按钮：点击下载按钮即可把当前视频保存到相册（第一次安装下载时需要同意人人拍加入您的相册）"
    },
            {
                    "      在我的页面点击上传列表，然后点击某个视频进入到详情页面。在视频播放器的右上方会有一个分享按钮：点击分享按钮并确定分享当前视频，它会自动跳转到微信进行视频分享"
            }, {
            "        在我的页面点击右上角的扫一扫图标，对准设备上的二维码进行扫描，在弹框内输入当前设备所在车的车牌号码，点击确定：当前设备与车辆绑定并跳转到设备列表界面查看当前设备上传的所有视频及信息。也可点击取消直接跳转到设备列表界面查看当前设备上传的所有视频及信息"
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqhelp);

        expandableListView = (ExpandableListView) findViewById(R.id.expand_list);
        // The adapter is an inner class, so it reads groups and childs from this activity rather
        // than keeping its own copies.
        expandableListView.setAdapter(new MyExpandableListAdapter());    //给ExpandableListView设置adapter
    }

    class MyExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * 获取一级标签的总数
         */
        @Override
        public int getGroupCount() {
            return groups.length;
        }

        /**
         * 获取每个一级标签下二级标签的总数
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            Log.d("AQHelp", "-->" + groupPosition);
            // groupPosition runs from 0 to groups.length - 1, so childs needs at least as many
            // entries as groups.
            return childs[groupPosition].length;
        }

        /**
         * 获取一级标签名称
         */
        @Override
        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        /**
         * 获取二级标签名称
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childs[groupPosition][childPosition];
        }

        /**
         * 返回一级标签布局
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled view already has its label, so only a null convertView needs inflating.
            // The text is set on every call because a reused row still shows its previous
            // question.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_qa_help_group, null);

            }

            TextView groupname = convertView.findViewById(R.id.label_expand_group);
            groupname.setText(groups[groupPosition]);

            return convertView;
        }

        /**
         * 返回的是二级标签布局
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Same reuse pattern as getGroupView, with the answer row layout; the text is always
            // overwritten.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_qa_help_childe, null);
            }
            TextView childName = convertView.findViewById(R.id.tv_child);
            childName.setText(childs[groupPosition][childPosition]);
            return convertView;
        }

        /**
         * 二级标签是否可选
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;    //true：可选
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the array positions, and both arrays never change, which is what
            // hasStableIds returning true relies on. Child ids repeat across groups: each group's
            // first answer is 0.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
