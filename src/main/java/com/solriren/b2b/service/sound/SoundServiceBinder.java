package com.solriren.b2b.service.sound;

import android.content.Context;
import android.os.Binder;

/**
 * Local binder that gives in-process clients the service instance it was built with.
 */
public class SoundServiceBinder extends Binder {
	
	// 서비스를 호스팅하는 클래스
	private SoundService mMusicPlayerService;
	@SuppressWarnings("unused")
	private Context mApplication;
	
	public SoundServiceBinder(SoundService musicPlayerService, Context application) {

		this.mMusicPlayerService = musicPlayerService;
		this.mApplication = application;
	}
	
	
	/*
	 *  클라이언트 액티비티가 호출하기 위해 사용하는 서비스 객체의 인스턴스
	 */
	public SoundService getService() {
		return mMusicPlayerService;
	}

}
