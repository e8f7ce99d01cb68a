package com.jalveren.backstage;

/**
 * Read steps in frame order. The switch looks them up by name, so reordering the constants does
 * not change the cases.
 */
public enum ReadState
{
  READ_STATE_IDLE, READ_STATE_VERSION, READ_STATE_CHECKCODE, READ_STATE_SIZE, READ_STATE_CONTENT, READ_STATE_END;
}
