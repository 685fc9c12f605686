/*
 * Stand-in for the outside apkUtil library's ApkUtil: reads an APK's manifest through apk-parser.
 */
package com.sinaapp.msdxblog.apkUtil.utils;

import com.sinaapp.msdxblog.apkUtil.entity.ApkInfo;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;

public class ApkUtil
{
	public ApkInfo getApkInfo(String apkPath) throws IOException, ParserConfigurationException
	{
		try (ApkFile apkFile = new ApkFile(apkPath))
		{
			ApkMeta meta = apkFile.getApkMeta();
			return new ApkInfo(meta.getPackageName(), meta.getLabel(), meta.getIcon());
		}
	}
}
