package com.mivino.monitor.center.outlet;

/**
 * Order is significant: ordinals minus one are the numeric codes exchanged with the server, so new
 * constants must only be appended before the trailing semicolon.
 */
public enum CM_DVS_Center_Error
{
	CM_DCE_OPERATE_FAILED,							//操作失败
	CM_DCE_OPERATE_SUCCESS,							//操作成功
	CM_DCE_PROXY_INVALID,							//登陆代码时，CMClient代理还未生成
	CM_DCE_CONNECT_SERVER_FAILED,					//登陆时，客户端连接服务器失败
	CM_DCE_CONNECT_SERVER_SUCCESS,					//登陆时，客户端连接服务器成功

	CM_DCE_DISCONNECT,								//连接服务器时，连接已断开
	CM_DCE_CONNECT_DATABASE_FAILED,					//连接服务器，但与数据库连接已断开

	CM_DCE_ERR_NO_PERM,								//用户没有权限,请今与您所在机构的管理员联系，索要权限
	CM_DCE_ERR_SERVER_INLINE,
	CM_DCE_TOO_FREQUENT,							//操作太频繁
	CM_DCE_HAVE_NOT_USER,							//不存在用户
	CM_DCE_USER_HAVE_INLINE,						//用户已在使用
	CM_DCE_USER_PASS_ERROR,							//用户与密码错误
	CM_DCE_USER_OFFLINE,							//用户不在线
	CM_DCE_ERR_HAVE_PERM,							//已有此权限
	CM_DCE_ERR_NO_USER,					            //用户不存在
	CM_DCE_ERR_VERSION,								//版本号错误
	
	CM_DCE_HAVE_EXIST_USER,							//重复的用户
	
	CM_DCE_HAVE_PERM,								//已有此权限
	
	CM_DEC_NOT_PERM,								//没有此权限
	
	CM_DCE_HAVE_NOT_SERVRE,							//不存在的Server
	CM_DCE_SERVRE_HAVE_INLINE,						//Server已在使用
	CM_DCE_SERVRE_PASS_ERROR,						//Server与密码错误
	CM_DCE_SERVRE_OFFLINE,							//Server不在线
	CM_DCE_SERVRE_EXIST,							//Server已存在
	
	CM_DCE_STORE_SERVER_FULL,						//存储服务资源不足
	CM_DCE_STORE_SERVER_FAILED,						//存储服务器不存在
	
	CM_DCE_DATA_ERROR_FAILED,							//数据错误
	CM_DCE_NOT_HAVEID_FAILED,						//不存在的数据ID
	
	CM_DCE_DEFAULT_DELETE,							//默认数据不允许删除
	CM_DCE_NOT_ASSIGN,								//属性未赋值
	
	CM_DCE_DOUBLE_NAME_FAILED,							//相同名称
	CM_DCE_NTYPE_FAILED,							//数据底层错误
	
	CM_DCE_DEVICE_OFFLINE,							//设备不在线
	
	CM_DCE_USER_DUPLICATE,							//已在其它地方登录
	CM_DCE_DATA_ERROR,								//数据错误
	
	
	CM_DCE_WRITE_INIFILE_ERROR,						//写ini文件时发生错误
	CM_DCE_START_TIMER_ERROR,						//启动定时器时发生错误
	
	CM_DCE_MAP_NOEXIST_MAPID,						//不存在的地图ID
	CM_DCE_MAP_NOEXIST_FATHERMAPID,					//不存在的上级地图ID
	CM_DCE_MAP_NOEXIST_MAPFILE, 					//地图文件不存在或受损
	CM_DCE_MAP_NOEXIST_DEVID,						//不存在的设备ID
	
	CM_DCE_MAP_FILE_UPLOADING,						//正在上传地图文件
	CM_DCE_MAP_FILE_DOWNLOADING,					//正在下载地图文件
	CM_DCE_MAP_FILE_UPDATEBYOTHER,					//服务器上的地图文件已被其它修改
	CM_DCE_MAP_FILE_NEEDUPDATE,						//客户端地图文件已过期，需要更新
	CM_DCE_MAP_FILE_CHANGED,						//修改了地图文件，需要重新上传保存到服务器上
	
	CM_DCE_DEV_HASRECORD,///////指定设备正在录像
	CM_DCE_DEV_READYRECORD,///////开始录像请求以接收
	CM_DCE_DEV_NOT_EXIST,////////指定的设备不存在
	CM_DCE_DEV_DEVTYPE_UNSUPPORT,	//////不支持的设备类型
	CM_DCE_DEV_UNCONNECTED,
	CM_DCE_DEV_ALEARDYONLINE,////////重复登陆
	CM_DCE_DEV_CONNECERRO,////////连接错误
	CM_DCE_DEV_UNSUPPORT,//////不支持
	CM_DCE_DEV_USER_NORIGHT,/////没有使用权限
	CM_DCE_DEV_BUSYING,///////设备繁忙
	CM_DCE_DEV_TASKEXIST,//////，任务已经存在
	CM_DCE_DEV_REQUEST_REFUSE,/////拒绝被请求
	CM_DCE_DEV_USER_FULL,//////用户已满
	CM_DCE_DEV_RESOURCE_NOTEXIST,//////// 资源未找到(不存在录象文件或未开设检测通道)
	CM_DCE_DEV_INSIDE_ERROR,//////内部错误
	CM_DCE_DEV_USER_PASS_UNPASS,/////未登陆
	CM_DCE_DEV_TIMEOUT,/////超时
	CM_DCE_DEV_INVALID_PARAMETER,///////  输入参数错误
	CM_DCE_DVE_PARAMERTER_TOOSHORT,//////////指定参数要求设置的长度太少
	CM_DCE_DEV_UPDATE_FILE_ERRO,	//固件升级包错误
	CM_DCE_DEV_UPDATE_UNMATCH,	//升级包与固件类型不匹配
	CM_DCE_DEV_UPDATING,	//固件正在升级中
	CM_DCE_DEV_RESOURCE_USING, //////// 所请求的资源已经被使用或禁用用户 
	CM_DCE_DEV_PLANVIDEO_COMPLETE, ///////录像任务执行完毕
	CM_DCE_LOCALKINESCOPE_NODISK,  ///////本地未发现硬盘  
	CM_DCE_DEV_SPEAKING, ///////设备正在讲话
	CM_DCE_LOCALDISK_NOSPACE, ///////本地硬盘空间不够
	CM_DCE_RELAYSRV_OFFLINE,//中继服务因断线而停止服务
	CM_DCE_STORESRV_OFFLINE,//存储服务因断线而停止服务
	CM_DCE_OPERATE_CONFLICT,//业务冲突
	CM_DEC_OPERATE_TIMEOUT,//用户操作超时
	CM_DEC_OPERATE_CANCEL,//用户操作取消
	CM_DEC_ENCODEDEV_UNBIND,//编码设备尚未绑定
	CM_DEC_REGISTER_AUTH_SUCCESS,//注册授权码成功
	CM_DCE_REGISTER_AUTH_FAILED,//注册授权码失败
	CM_DEC_GET_AUTH_CODE_SUCCESS,//申请设备授权码成功
	CM_DEC_GET_AUTH_CODE_FAILED,//申请设备授权码失败
	CM_DEC_AUTH_CODE_INVALID,//授权码无效
	CM_DEC_USER_FORBIDLOGON,//用户禁止登陆，
	CM_DEC_USER_NONUSE,//用户不可用
	CM_DEC_ERR_NO_DEV,//设备不存在
	CM_DEC_ERR_DEV_AUTH,//设备未授权
	CM_DCE_OPERATE_CANCEL_SERVER,//服务取消
	CM_DEC_ERR_USERGROUP_DUPLICATE,  //重复的分组,请重试
	CM_DEC_ERR_NO_USERGROUP,
	
	CM_DEC_USER_FORCELINEOFF_TIME, //断开会话时间
	CM_DEC_ERR_ROLE_DUPLICATE , //重复的角色
	CM_DCE_ERR_NO_EXIT_PERM, //用户没有 退出系统权限
	CM_DEC_ERR_GROUP_NOT_EMPTY,  //分组下还有用户
	
	CM_DCE_HAVE_EXIST_DEALER,//存在下级经销商
	
	CM_DCE_NO_RECORD_FIND,//未找到对应的记录
	
	CM_CONNECT_ERROR,//连接服务器失败
	CM_RECONNECT_ERROE,//重连服务器失败
	CM_UNRECV_ERROR,//与服务器心跳超时
	;
	public static CM_DVS_Center_Error valueOf(int value)
	{
		// Wire codes are shifted by one against ordinals: -1 is OPERATE_FAILED (ordinal 0) and
		// code n is ordinal n+1, so code 0 gives OPERATE_SUCCESS. The top code is also treated as
		// failure, because values()[length] would be out of bounds.
		if( value == -1 || value >= CM_DVS_Center_Error.values().length - 1 )
		{
			return CM_DCE_OPERATE_FAILED;
		}
		// Negative codes other than -1 return null, so callers must check for null.
		if( value < 0 )
		{
			return null;
		}
		else
		{
			return CM_DVS_Center_Error.values()[value+1];
		}
	}
	/**
	 * This is the inverse of valueOf(int): OPERATE_FAILED gives -1 and every other constant gives
	 * ordinal-1. For example, OPERATE_SUCCESS gives 0.
	 */
	public static int valueOf(CM_DVS_Center_Error temp)
	{
		if( temp == CM_DCE_OPERATE_FAILED )
		{
			return -1;
		}
		else
		{
			return temp.ordinal()-1;
		}
	}
	/**
	 * This indexes by raw ordinal, not by wire code, so values[0] must describe OPERATE_FAILED. A
	 * table shorter than the enum returns null rather than throwing.
	 */
	public static String valueOfString(String[] values, CM_DVS_Center_Error temp)
	{
		if( temp.ordinal() >= values.length )
		{
			return null;
		}
		else
		{
			return values[temp.ordinal()];
		}
	}
}
