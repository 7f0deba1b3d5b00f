package com.calberia.juxian.listener;

import com.calberia.juxian.bean.WorkGroupBean;

/**
 * Implemented by a host of member rows: the call button (user id and phone) and a row click.
 */
public interface ShowVAChatInterface {
    void showChatOnClick(int id, String phone);

    void enterChatRoom(WorkGroupBean bean);
}
