/*
 * Defines integer message-type codes as interface constants, which Java makes implicitly public,
 * static and final, so implementers can use them unqualified and others as
 * TransportInfoMsgType.NAME. The codes fall into three blocks by hundreds: 101 to 114, 201 to 227
 * and 301 to 305, each numbered without gaps. No two constants share a value.
 */
package com.tencent.mna;

public interface TransportInfoMsgType {
     /**
      * First block, from 101 upward; the blank line before 105 does not break the numbering, which
      * continues straight on from 104.
      */
     int MNA_MSG_TYPE_START_SPEED                            = 101;
     int MNA_MSG_TYPE_END_SPEED                              = 102;
     int MNA_MSG_TYPE_FPS_MOVE_CLICK                         = 103;
     int MNA_MSG_TYPE_MAP_LOADED                             = 104;

     int MNA_MSG_TYPE_ON_FOREGROUND                          = 105;
     int MNA_MSG_TYPE_ON_BACKGROUND                          = 106;
     int MNA_MSG_TYPE_APPLICATION_QUITED                     = 107;
     int MNA_MSG_TYPE_USER_NAME                              = 108;
     int MNA_MSG_TYPE_USER_NAME_WITH_USER_ID                 = 109;
     int MNA_MSG_TYPE_SET_GAME_IP                            = 110;
     int MNA_MSG_TYPE_APP_ENTER_PVP_IN_30_SECONDS            = 111;
     int MNA_MSG_TYPE_RES_UPDATE_VERSION_CONTENT             = 112;
     int MNA_MSG_TYPE_IP_GROUP_DELAYS                        = 113;
     int MNA_MSG_TYPE_PRECISE_KARTIN                         = 114;

     /**
      * Second block starts at 201, so its values never collide with the first block's, which ends
      * at 114; the next free code here is 228.
      */
     int MNA_MSG_TYPE_PVP_MATCHED                            = 201;
     int MNA_MSG_TYPE_HERO_AT_BIRTH_PLACE_BORN               = 202;
     int MNA_MSG_TYPE_COUNTDOWN_TO_RESURRECTION_BEGAN        = 203;
     int MNA_MSG_TYPE_ENEMIES_LEVEL_4_REACHED                = 204;
     int MNA_MSG_TYPE_WZ_FRIENDS_INVITED                     = 205;
     int MNA_MSG_TYPE_GAME_MODE                              = 206;
     int MNA_MSG_TYPE_MAP_LOAD_WITH_ALL_OPENID               = 207;
     int MNA_MSG_TYPE_PVP_MATCH_WITH_ALL_USER_ID             = 208;
     int MNA_MSG_TYPE_PVP_ROOM_WITH_ALL_USER_ID              = 209;
     int MNA_MSG_TYPE_PVP_RESULT                             = 210;
     int MNA_MSG_TYPE_PROPERTY_OPEN                          = 211;
     int MNA_MSG_TYPE_USE_WIFI_MOBILE                        = 212;
     int MNA_MSG_TYPE_PVP_START_WITH_ALL_HEROES              = 213;
     int MNA_MSG_TYPE_ALLIANCE_LEVEL_4_REACHED               = 214;
     int MNA_MSG_TYPE_ALLIANCE_RESURRECTION_BEGAN            = 215;
     int MNA_MSG_TYPE_ALLIANCE_HIT_TO_KILL_AND_ECONOMY       = 216;
     int MNA_MSG_TYPE_ALLIANCE_ULTI_USED                     = 217;
     int MNA_MSG_TYPE_ALLIANCE_ULTI_READY                    = 218;
     int MNA_MSG_TYPE_ALLIANCE_SPECIAL_EQUIP                 = 219;
     int MNA_MSG_TYPE_SELF_MULTIPLE_KILL                     = 220;
     int MNA_MSG_TYPE_ALLIANCE_KILL_THE_DRAGON               = 221;
     int MNA_MSG_TYPE_BASE_BEING_ATTACKED                    = 222;
     int MNA_MSG_TYPE_PVP_START_SELECT_HERO                  = 223;
     int MNA_MSG_TYPE_ROOM_ACTION                            = 224;
     int MNA_MSG_TYPE_SKILL_READY                            = 225;
     int MNA_MSG_TYPE_SKILL_USED                             = 226;
     int MNA_MSG_TYPE_PVPID_AGAIN                            = 227;

     /**
      * Third block runs from 301 to 305; a new code should take its block's next unused number,
      * since a value already in use would be indistinguishable from the existing constant when
      * compared as an int.
      */
     int MNA_MSG_TYPE_ON_AIRPLANE                            = 301;
     int MNA_MSG_TYPE_ON_GROUND                              = 302;
     int MNA_MSG_TYPE_IN_BOMBING_AREA                        = 303;
     int MNA_MSG_TYPE_ON_NARROW_ZONE                         = 304;
     int MNA_MSG_TYPE_HPJY_FRIENDS_INVITED                   = 305;
}
