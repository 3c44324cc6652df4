/*
 * Response envelope for base/init/config whose data holds the init settings.
 */
package com.valrera.android.xsbusi.module;

public class InitConfig extends BaseRespBean {

    public InitConfigBean data;

}
