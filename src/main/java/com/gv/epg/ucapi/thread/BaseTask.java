/*
 * Base for result handlers: holds a Dto and the "msg" and "param" keys under which BaseTaskThread
 * passes back the response body and request parameters.
 */
package com.gv.epg.ucapi.thread;

import com.gv.core.datastructure.Dto;
import com.gv.core.datastructure.impl.BaseDto;

import java.io.Serializable;

/**
 * 任务基类
 */
public class BaseTask implements Serializable {

	private static final long serialVersionUID = 5150841384422374932L;

	protected Dto taskDto = new BaseDto();

	protected final String RETURN_MSG = "msg";

	protected final String RETURN_PARAM = "param";
}
