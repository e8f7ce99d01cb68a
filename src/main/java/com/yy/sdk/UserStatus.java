/*
 * User states with integer codes, where fromCode turns a status code from the service into a value
 * by linear search.
 */
package com.yy.sdk;

public enum UserStatus
{
    /**
     * 用户未注册
     */
    USER_UN_REGISTERED(0),
    /**
     * 用户不在线
     */
    USER_OFFLINE(1),
    /**
     * 用户在线
     */
    USER_ACCESSIBLE(2),
    ;

    private int code;
    
    private UserStatus(int code)
    {
        this.code = code;
    }
    
    public final int getCode()
    {
        return code;
    }
    
    
    /**
     * An unknown code, for example 5 or -1, falls back to USER_UN_REGISTERED instead of failing.
     */
    public static UserStatus fromCode(int code)
    {
        for(UserStatus status: UserStatus.values())
        {
            if (status.code == code)
            {
                return status;
            }
        }
        
        // Return a default status.
        return USER_UN_REGISTERED;
    }
}
