/*
 * Static helpers that relate messages and users to conversation ids: direction checks against the
 * current user, the id string for a user and back, a ContactEntity with a contact type for a user,
 * and the user ids stored in the local contact table. User ids -1, -2 and -3 map to the service,
 * like and mention conversations.
 */
package com.zaltatro.college.kugouim.cache;

import android.text.TextUtils;

import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.entities.ContactEntity;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;
import com.zaltatro.college.kugouim.entities.IMSimpleUser;
import com.zaltatro.college.kugouim.storage.table.ContactTable;

import java.util.ArrayList;
import java.util.List;

public class ConversationUtils {
    public static boolean isSentByMe(IMSimpleMessage message){
        // Direction 1 with tuid equal to the current user's id counts as sent by me; isSentToMe
        // uses direction 2 and uid instead.
        return message!=null && message.getDirect()==1
                && message.getTuid()==IMManager.getInstance().getUser().getUserId();
    }
    public static boolean isSentToMe(IMSimpleMessage message){
        return message!=null && message.getDirect()==2
                && message.getUid()==IMManager.getInstance().getUser().getUserId();
    }
    public static String getConversationId(IMSimpleMessage message){
        // Example: direction 2 with uid equal to the current user and tuid 42 gives t_msg_42; a
        // message matching neither check gives null.
        return isSentByMe(message)?getConversationIdForUser(message.getUid()):isSentToMe(message)?getConversationIdForUser(message.getTuid()):null;
    }
    public static String getConversationIdForUser(long userId){
        return userId==-1?"t_msg_service":userId==-3?"t_msg_mention":userId==-2?"t_msg_like":"t_msg_"+userId;
    }
    public static long getUserIdFromConversation(String conversationId){
        long userId=0;
        if (!TextUtils.isEmpty(conversationId)){
            // t_msg_42 splits into t, msg and 42 and the third part becomes the id; fewer parts or
            // a non-number end in the catch, and 0 is returned.
            String[] split=conversationId.split("_");
            try{
                if (!TextUtils.isEmpty(split[2])){
                    if (split[2].equals("service")){
                        userId=-1;
                    }else if (split[2].equals("mention")){
                        userId=-3;
                    } else if (split[2].equals("like")) {
                        userId = -2;
                    } else {
                        userId = Long.valueOf(split[2]);
                    }
                }
            }catch (Exception e){

            }
        }
        return userId;
    }
    public static ContactEntity toContact(IMSimpleUser user){
        ContactEntity entity=null;
        if (user!=null){
            entity=new ContactEntity();
            if (user.getUserId()==-1){
                entity.setContactType(2);
            } else if (user.getUserId() == -2) {
                entity.setContactType(4);
                entity.setLastMsg("查看喜欢我的人");
            }else if (user.getUserId()==-3){
                entity.setContactType(3);
                entity.setLastMsg("查看关注我的人");
            }else{
                entity.setContactType(1);
            }
            entity.setContact(user);
        }
        return entity;
    }
    /*本地联系人的用户id*/
    public static ArrayList<Long> getLocalContactUserIds(){
        ArrayList<Long> userIds=new ArrayList<>();
        // 0x7fffffff is Integer.MAX_VALUE, so every stored contact is read; contacts with user id
        // 0 are left out.
        List<ContactEntity> list=new ContactTable().getOperator().queryLimit(0x7fffffff);
        for (ContactEntity c:list){
            if (c.getContact() !=null && c.getContact().getUserId()!=0){
                userIds.add(c.getContact().getUserId());
            }
        }
        return userIds;
    }
}
