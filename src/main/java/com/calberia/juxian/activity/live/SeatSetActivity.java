/*
 * Lets the user pick which of up to five streaming positions (机位) the host pushes from, then
 * returns that choice to the screen that started it. onCreate first runs init, which reads the
 * intent extras, binds the views, marks the incoming seat and, through setSeatNum, reveals as many
 * seat rows as the caller asked for. Only after that does setListener wire up the clicks. The
 * chosen seat is held twice, in seatId and in the checked, theme-coloured checkbox, and onClick
 * keeps the two in step. The complete button hands seatId back through setResult, while the back
 * button closes without a result.
 */
package com.calberia.juxian.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.juxian.R;
import com.calberia.juxian.activity.other.BaseFragmentActivity;
import com.calberia.juxian.bean.SeatBean;
import com.calberia.juxian.util.IconfontUtils;

import java.util.ArrayList;
import java.util.List;

public class SeatSetActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView mBack, mTitle, mRtitle;//返回键,头标题,完成
    private TextView tvMachineOne, tvMachineFour, tvMachineThree, tvChat, tvMachineFive;//机位1,机位4,机位3
    private RelativeLayout rlmachineOne, rlmachineTwo, machineThree, machineFour, machineFive;//布局切换机位1,2,3
    /**
     * One checkbox per seat row, drawn with the icon font. Being checked and coloured with the
     * theme colour marks the chosen seat; onClick resets the others to the app background colour.
     */
    private CheckBox machineOneCb, machineTwoCb, machineThreeCb, machinefourCb, machineFiveCb;
    private TextView seatOne, seattwo, seatthree, seatfour, seatfive;
    /**
     * Holds all five seat checkboxes so a row click can clear every one before checking the new
     * seat. The insertion order does not matter, because each entry gets the same reset.
     */
    List<CheckBox> list;
    /**
     * Seat number from 1 to 5 that complete returns. init sets it from the "seatid" extra, and
     * each row click overwrites it.
     */
    private int seatId;//主播推流机位id
    Intent intent;
    private List<SeatBean> seatlist;
    /**
     * Used as the Context for the IconfontUtils typeface and colour lookups.
     */
    SeatSetActivity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juxian_activity_seat_set);
        init();
        setListener();
    }

    private void init() {
        intent = getIntent();
        // Per-seat data whose getSeat_url fills the address labels. It may be null, in which case
        // setSeatNum shows the rows with no address text.
        seatlist = (List<SeatBean>) intent.getSerializableExtra("address");
        mBack = findViewById(R.id.my_top_back);
        mBack.setTypeface(IconfontUtils.getTypeface(mActivity));
        mTitle = findViewById(R.id.my_top_title);
        mTitle.setText("选择机位");
        mRtitle = findViewById(R.id.my_top_store);
        mRtitle.setVisibility(View.VISIBLE);
        // The right-hand header label is made visible here and acts as the complete button handled
        // in onClick.
        mRtitle.setText(R.string.complete);

        tvMachineOne = findViewById(R.id.tv_machine_one);
        rlmachineOne = findViewById(R.id.machine_one);
        rlmachineTwo = findViewById(R.id.machine_two);

        tvChat = findViewById(R.id.tv_chat);

        machineThree = findViewById(R.id.machine_three);

        tvMachineThree = findViewById(R.id.tv_machine_three);

        machineFour = findViewById(R.id.machine_four);

        tvMachineFour = findViewById(R.id.tv_machine_four);

        machineFive = findViewById(R.id.machine_five);

        tvMachineFive = findViewById(R.id.tv_machine_five);

        machineOneCb = findViewById(R.id.live_machine_one_cb);
        machineOneCb.setTypeface(IconfontUtils.getTypeface(mActivity));

        machineTwoCb = findViewById(R.id.live_machine_two__cb);
        machineTwoCb.setTypeface(IconfontUtils.getTypeface(mActivity));

        machineThreeCb = findViewById(R.id.live_machine_three_cb);
        machineThreeCb.setTypeface(IconfontUtils.getTypeface(mActivity));

        machinefourCb = findViewById(R.id.live_machine_four_cb);
        machinefourCb.setTypeface(IconfontUtils.getTypeface(mActivity));

        machineFiveCb = findViewById(R.id.live_machine_five_cb);
        machineFiveCb.setTypeface(IconfontUtils.getTypeface(mActivity));

        seatOne = findViewById(R.id.tv_seat_address_one);
        seattwo = findViewById(R.id.tv_seat_address_two);
        seatthree = findViewById(R.id.tv_seat_address_three);
        seatfour = findViewById(R.id.tv_seat_address_four);
        seatfive = findViewById(R.id.tv_seat_address);

        list = new ArrayList<>();
        list.add(machineOneCb);
        list.add(machineFiveCb);
        list.add(machinefourCb);
        list.add(machineTwoCb);
        list.add(machineThreeCb);
        // A missing extra defaults to 1, and any value outside 1 to 5 also selects seat 1, so
        // seatId always starts in range. For example, seatid 7 lands in the default branch and
        // checks the first row. Only the matching checkbox is set here; the others keep whatever
        // state the layout gives them.
        int id = intent.getIntExtra("seatid", 1);
        switch (id) {
            case 1:
                machineOneCb.setChecked(true);
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 1;
                break;
            case 2:
                machineTwoCb.setChecked(true);
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 2;
                break;
            case 3:
                machineThreeCb.setChecked(true);
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 3;
                break;
            case 4:
                machinefourCb.setChecked(true);
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 4;
                break;
            case 5:
                machineFiveCb.setChecked(true);
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 5;
                break;
            default:
                machineOneCb.setChecked(true);
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 1;
                break;
        }
        // Runs after the checkboxes are bound and the initial seat is chosen, because it only
        // touches rows and labels and reads the same intent.
        setSeatNum();
    }

    /**
     * Makes rows 1 through seatnum visible. For example, seatnum 3 reveals rows one, two and three
     * and fills their labels from seatlist entries 0, 1 and 2. It never hides a row, so rows above
     * seatnum keep the layout's visibility. A missing or out-of-range seatnum shows a single row,
     * like 1.
     */
    private void setSeatNum() {
        int seatNum = intent.getIntExtra("seatnum", 1);
        // A non-null list must hold at least seatnum entries, because get is called for each index
        // from 0 up to seatnum minus 1 with no size check.
        switch (seatNum) {
            case 1:
                rlmachineOne.setVisibility(View.VISIBLE);
                if (seatlist != null) {
                    seatOne.setText(seatlist.get(0).getSeat_url());
                }
                break;
            case 2:
                rlmachineOne.setVisibility(View.VISIBLE);
                rlmachineTwo.setVisibility(View.VISIBLE);
                if (seatlist != null) {
                    seatOne.setText(seatlist.get(0).getSeat_url());
                    seattwo.setText(seatlist.get(1).getSeat_url());
                }
                break;
            case 3:
                rlmachineOne.setVisibility(View.VISIBLE);
                rlmachineTwo.setVisibility(View.VISIBLE);
                machineThree.setVisibility(View.VISIBLE);
                if (seatlist != null) {
                    seatOne.setText(seatlist.get(0).getSeat_url());
                    seattwo.setText(seatlist.get(1).getSeat_url());
                    seatthree.setText(seatlist.get(2).getSeat_url());
                }
                break;
            case 4:
                rlmachineOne.setVisibility(View.VISIBLE);
                rlmachineTwo.setVisibility(View.VISIBLE);
                machineThree.setVisibility(View.VISIBLE);
                machineFour.setVisibility(View.VISIBLE);
                if (seatlist != null) {
                    seatOne.setText(seatlist.get(0).getSeat_url());
                    seattwo.setText(seatlist.get(1).getSeat_url());
                    seatthree.setText(seatlist.get(2).getSeat_url());
                    seatfour.setText(seatlist.get(3).getSeat_url());
                }
                break;
            case 5:
                rlmachineOne.setVisibility(View.VISIBLE);
                rlmachineTwo.setVisibility(View.VISIBLE);
                machineThree.setVisibility(View.VISIBLE);
                machineFour.setVisibility(View.VISIBLE);
                machineFive.setVisibility(View.VISIBLE);
                if (seatlist != null) {
                    seatOne.setText(seatlist.get(0).getSeat_url());
                    seattwo.setText(seatlist.get(1).getSeat_url());
                    seatthree.setText(seatlist.get(2).getSeat_url());
                    seatfour.setText(seatlist.get(3).getSeat_url());
                    // seatfive is bound to the tv_seat_address view rather than a numbered one,
                    // and it takes the fifth entry.
                    seatfive.setText(seatlist.get(4).getSeat_url());
                }
                break;
            default:
                rlmachineOne.setVisibility(View.VISIBLE);
                if (seatlist != null) {
                    seatOne.setText(seatlist.get(0).getSeat_url());
                }
                break;
        }
    }

    /**
     * Only the back button, the complete button and the five row layouts get this listener. The
     * checkboxes themselves are not registered, so a seat is chosen by tapping its row.
     */
    private void setListener() {
        mBack.setOnClickListener(this);
        mRtitle.setOnClickListener(this);
        rlmachineOne.setOnClickListener(this);
        rlmachineTwo.setOnClickListener(this);
        machineThree.setOnClickListener(this);
        machineFour.setOnClickListener(this);
        machineFive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.machine_one:
                for (CheckBox cb : list) {
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
                }
                machineOneCb.setChecked(true);
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 1;
                break;
            case R.id.machine_two:
                for (CheckBox cb : list) {
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
                }
                machineTwoCb.setChecked(true);
                machineTwoCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 2;
                break;
            case R.id.machine_three:
                for (CheckBox cb : list) {
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
                }
                machineThreeCb.setChecked(true);
                machineThreeCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 3;
                break;
            case R.id.machine_four:
                for (CheckBox cb : list) {
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
                }
                machinefourCb.setChecked(true);
                machinefourCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 4;
                break;
            case R.id.machine_five:
                for (CheckBox cb : list) {
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
                }
                machineFiveCb.setChecked(true);
                machineFiveCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 5;
                break;
            // Returns whatever seatId holds now, which is still the incoming seat if the user
            // changed nothing.
            case R.id.my_top_store:
                complete(seatId);
                break;
            // Closes without calling setResult, so the caller gets the default cancelled result
            // with no "seaturlid" extra.
            case R.id.my_top_back:
                finish();
                break;
            // Any other view id falls back to seat 1, the same handling as the first row.
            default:
                for (CheckBox cb : list) {
                    cb.setChecked(false);
                    cb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_app_bg));
                }
                machineOneCb.setChecked(true);
                machineOneCb.setTextColor(IconfontUtils.getColor(mActivity, R.color.juxian_theme_color));
                seatId = 1;
                break;
        }
    }

    /**
     * Puts the seat number under "seaturlid" and returns it with result code 3. A caller that
     * checks the result code must match 3 before it reads the extra.
     */
    private void complete(int id) {
        Intent intent = new Intent();
        intent.putExtra("seaturlid", id);
        setResult(3, intent);
        finish();
    }

}
