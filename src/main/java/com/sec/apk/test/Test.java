/*
 * Command-line tool that fingerprints APK files and compares them. Each APK gets a resource
 * simhash from ApkHash.calApkHash and an icon hash from an external command, and two APKs are
 * compared by the cosine of their simhashes. In update mode it loads a JSON library file into
 * pk2svdMap and adds entries for new APKs from a folder. Entries are grouped by package name and
 * deduplicated by the MD5 taken from each file name, then the map is written back out. The static
 * fields carry this state between main, updateJson and writePk2svdMapToFile.
 */
package com.sec.apk.test;

import com.sec.apk.reshash.ApkHash;
import com.sec.apk.reshash.Distance;
import com.sec.util.hash.Md5Hash;
import com.sec.util.unity3d.AssetFile;
import com.sec.util.unity3d.ObjectPath;
import com.sinaapp.msdxblog.apkUtil.entity.ApkInfo;
import com.sinaapp.msdxblog.apkUtil.utils.ApkUtil;
import com.sinaapp.msdxblog.apkUtil.utils.IconUtil;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test
{
	/**
	 * Maps a package name to a JSONArray of entries, each with apk_md5, apk_name, simhash_res_new
	 * and simhash_icon. getMap and updateJson fill it, and writePk2svdMapToFile writes it.
	 */
	private static Map<String, Object> pk2svdMap = new HashMap<String, Object>();
	/**
	 * Folder of APKs to add, replaced by -u.
	 */
	private static String SAMPLE_APK_PATH = ".\\待添加\\";
	private static String OUTPUT_PK2SVD = "pk2svd";
	/**
	 * Counts entries added in this run; the count is printed before the map is written.
	 */
	private static int addAppCount = 0;
	private static GraphicsEnvironment environment = null;

	/**
	 * 往json里插入一个新包（只有一条记录）
	 */
	private static void addNewPackage(String apkMd5, ApkInfo apkInfo, String apkPath) throws Exception
	{
		// The package gets a fresh array holding only this entry, which replaces any value under
		// that package name.
		JSONArray entries = new JSONArray();
		// 计算apk的simhash值
		int[] resSimHash = ApkHash.calApkHash(apkPath);
		Map<String, Object> newEntry = new HashMap<String, Object>();
		newEntry.put("apk_md5", apkMd5);
		newEntry.put("apk_name", apkInfo.getApplicationLable());

		newEntry.put("simhash_res_new", Arrays.toString(resSimHash));
		newEntry.put("simhash_icon", getApkPhash(apkPath, apkMd5));

		entries.put(newEntry);

		pk2svdMap.put(apkInfo.getPackageName(), entries);
	}

	private static String convertStreamToString(FileInputStream is) throws IOException
	{
		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;

			try
			{
				// Lines are rejoined with a newline character, so line endings are normalised and
				// non-empty content always ends with a newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null)
				{
					sb.append(line).append("\n");
				}
			}
			finally
			{
				// The stream is closed here even if reading fails, so callers don't close it.
				is.close();
			}
			return sb.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Hashes every APK under a folder, groups similar ones, and writes three sections to a text
	 * file: the groups, all pairwise scores, then the raw hashes. Keys are bare file names, so two
	 * APKs with the same name in different subfolders keep only the later hash.
	 */
	public static void groupSimilarApks()
	{
		System.out.println("start!");

		File hashResultFile = new File("/Users/user/Downloads/ApkHashResult.txt");

		Map<String, int[]> hashMap = new HashMap<String, int[]>();
		try
		{
			List<File> allFiles = getAllApkFile("/Users/user/Downloads/游戏作弊应用APP样本");
			if (allFiles.size() > 0)
			{
				// 计算每个apk包的simhash
				for (int i = 0; i < allFiles.size(); i++)
				{
					File f = allFiles.get(i);
					int[] res = ApkHash.calApkHash(f.getAbsolutePath());
					hashMap.put(f.getName(), res);
				}

			}

			FileWriter hashResultWriter = new FileWriter(hashResultFile);
			BufferedWriter bw = new BufferedWriter(hashResultWriter);

			// 按余弦相似度分组，相似度大于0.85的归为一组
			Object[] keys = hashMap.keySet().toArray();
			List<String> distanceStr = new ArrayList<String>();
			Set<String> judged = new HashSet<String>();
			// Greedy grouping: each key not yet grouped heads a group, and every later ungrouped
			// key whose cosine with the head exceeds 0.85 joins it and is skipped afterwards. For
			// keys A, B, C, D with cos(A,B)=0.9 and cos(A,C)=0.5, A's group is A and B, B is
			// skipped at the next step, and C heads the next group. Order follows HashMap
			// iteration.
			for (int i = 0; i < keys.length; i++)
			{
				if (!judged.contains(keys[i]))
				{
					bw.write("############################################################\n");
					bw.write(keys[i].toString() + "\n");
					for (int j = i + 1; j < keys.length; j++)
					{
						if (!judged.contains(keys[j]))
						{
							float dis = Distance.cosine(hashMap.get(keys[i]), hashMap.get(keys[j]));
							// Every comparison made is recorded, including those below the
							// threshold, for the second section of the file.
							distanceStr.add(keys[i] + "\t" + keys[j] + "\t\t\t" + dis);
							if (dis > 0.85)
							{
								bw.write(keys[j].toString() + "\n");
								judged.add((String) keys[j]);
							}
						}

					}
					distanceStr.add("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				}

			}

			bw.write("\n@@==========================================================@@\n");

			for (String ds : distanceStr)
			{
				bw.write(ds + "\n");
			}

			bw.write("\n@@==========================================================@@\n");

			for (String str : hashMap.keySet())
			{
				int[] v = hashMap.get(str);
				bw.write(str + "\t\t" + Arrays.toString(v) + "\n");
			}
			bw.close();
			System.out.println("finish!");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获得指定文件夹下（含子文件夹）的所有apk文件
	 */
	private static List<File> getAllApkFile(String path)
	{

		File file = new File(path);
		File[] subFile = file.listFiles();
		// Directories go on a stack and are expanded iteratively, so nesting depth does not grow
		// the call stack. Result order follows listing and pop order.
		Stack<File> apkStack = new Stack<File>();
		List<File> allFiles = new ArrayList<File>();
		for (File f : subFile)
		{
			if (f.isDirectory())
			{
				apkStack.push(f);
			}
			else
			{
				// Matches any name containing .apk, not only the suffix, so a file like x.apk.bak
				// is included.
				if (f.getName().contains(".apk"))
				{
					allFiles.add(f);
				}
			}
		}

		while (!apkStack.isEmpty())
		{
			File f = apkStack.pop();
			subFile = f.listFiles();
			for (File subF : subFile)
			{
				if (subF.isDirectory())
				{
					apkStack.push(subF);
				}
				else
				{
					if (subF.getName().contains(".apk"))
					{
						allFiles.add(subF);
					}
				}
			}
		}

		return allFiles;
	}

	/**
	 * 获取apk文件的md5，用于判断文件相同<br>
	 * apk名为XXX_md5
	 */
	private static String getApkFileMd5(String name)
	{
		// Example: game_v2_abc123.apk splits on underscores to abc123.apk, and splitting that on
		// the regex .apk leaves abc123. A name without an underscore yields the whole name up to
		// .apk.
		String[] temp = name.split("_");
		return temp[temp.length - 1].split(".apk")[0];
	}

	/**
	 * 获取apk图标的phash
	 */
	private static String getApkPhash(String apkPath, String apkMd5)
	{
		System.out.println("正在计算Phash...");
		try
		{

			// Extracts the icon to a PNG named after apkMd5, runs getPhash on it, and parses the
			// result as hexadecimal, returning that number in decimal text. Any exception is
			// printed and null is returned.
			ApkInfo ai = new ApkUtil().getApkInfo(apkPath);
			// 提取图标并计算hash值
			String iconPath = "./图标/" + apkMd5 + ".png";
			IconUtil.extractFileFromApk(apkPath, ai.getApplicationIcon(), iconPath);
			// If getPhash returns its failure value -1, this parses as negative one rather than
			// throwing.
			BigInteger bi = new BigInteger(getPhash(iconPath), 16);// 十六进制转十进制

			System.out.println(bi + " " + getPhash(iconPath));

			return bi + "";

		}
		catch (FileNotFoundException e)
		{
			System.out.println("FileNotFoundException");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			System.out.println("IOException");
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			System.out.println("ParserConfigurationException");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("Exception");
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 计算两个apk的simHash距离
	 */
	public static float getDistanceCosine(String apkName1, String apkName2)
			throws UnsupportedEncodingException
	{
		// Returns 0 when either hash cannot be computed, so a 0 result does not tell failure apart
		// from dissimilar files.
		float distanceCosine = 0;
		try
		{
			distanceCosine = Distance.cosine(ApkHash.calApkHash(apkName1), ApkHash.calApkHash(apkName2));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return distanceCosine;
	}

	/*
	 * 从json字符串获得map
	 */
	private static Map<String, Object> getMap(String jsonStr)
	{
		try
		{
			// Keys are merged into the shared pk2svdMap, and that same map is returned. On a parse
			// failure null is returned and the map keeps its earlier contents.
			JSONObject jsonObject = new JSONObject(jsonStr);

			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;

			while (keyIter.hasNext())
			{
				key = keyIter.next();
				value = jsonObject.get(key);
				pk2svdMap.put(key, value);
			}

			return pk2svdMap;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回图片文件的pHash
	 */
	private static String getPhash(String path)
	{
		try
		{
			List<String> resList = new ArrayList<String>();
			// Runs an external command named run with the image path, merging stderr into stdout
			// so both are read as lines.
			ProcessBuilder pb = new ProcessBuilder();
			pb.redirectErrorStream(true);
			Process proc = pb.command("run", path).start();
			BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream(), "utf8"));

			String line = null;
			while ((line = read.readLine()) != null)
			{
				resList.add(line);
			}
			read.close();
			// A single output line is taken as the hash; with more lines, the second one is used.
			if (resList.size() == 1)
			{
				return resList.get(0);
			}
			else if (resList.size() > 1)
			{
				return resList.get(1);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Returned when the process cannot be started, its output cannot be read or it prints nothing.
		return "-1";

	}

	public static void main(String[] args)
	{
		if (args.length == 0)
		{
			System.out.print(
					"用法＿\tjava -jar FJSTool.jar [ -option ] [ args... ] \n" + "\n" +
							"其中选项包括＿ \n" + "\n" +
							"\t-u [ foldername ] [ pk2svdName ] : 更新外挂库，将foldername文件夹内的APK                                           添加到pk2svdName丿  \n" +
							"\t-s [APK1] [APK2] : 计算APK1和APK2两个文件的相似度   \n" +
							"\t-a [APK1] : 计算单个APK的simhash\u503f  \n" +
							"\t-p [APK1] : 计算单个APK的phash");

		}
		else
		{

			// -u only sets the folder and output file. Because the next check starts a new if
			// chain, it then reaches the final else, which runs the update. Any option not listed
			// there also runs the update, with the default paths.
			if (args[0].equals("-u"))
			{
				SAMPLE_APK_PATH = args[1];
				OUTPUT_PK2SVD = args[2];
			}
			if (args[0].equals("-s"))
			{
				try
				{
					System.out.println(getDistanceCosine(args[1], args[2]));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else if (args[0].equals("-a"))
			{
				try
				{
					System.out.println(Arrays.toString(ApkHash.calApkHash(args[1])));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (ParserConfigurationException e)
				{
					e.printStackTrace();
				}

			}
			else if (args[0].equals("-e"))
			{

				ApkUtil au = new ApkUtil();

				try
				{
					ApkInfo ai = au.getApkInfo(args[1]);
					IconUtil.extractFileFromApk(args[1], ai.getApplicationIcon(), "icon.png");
					System.out.println("图标提取完毕");
					System.out.println(getPhash("icon.png"));
				}
				catch (Exception e)
				{
					System.out.println("图标提取失败");
					e.printStackTrace();
				}

			}
			else if (args[0].equals("-p"))
			{
				getApkPhash(args[1], "1");
			}
			else
			{

				File file = new File(SAMPLE_APK_PATH);
				// Loads the existing library from OUTPUT_PK2SVD before new packages are merged in.
				getMap(readBufferFromFile(OUTPUT_PK2SVD));
				// 获得新添加的apk包的List
				String[] addApkNameList = file.list();
				for (int i = 0; i < addApkNameList.length; i++)
				{
					String apkFileMd5 = getApkFileMd5(addApkNameList[i]);

					try
					{
						// A failure on one APK is printed, and the loop continues with the next
						// file.
						updateJson(apkFileMd5, new ApkUtil().getApkInfo(new File(file, addApkNameList[i]).getPath()),
								new File(file, addApkNameList[i]).getPath());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				System.out.println("外挂库更新完成，新添加应\u753f " + addAppCount + "丿");
				// Output goes back to OUTPUT_PK2SVD, pk2svd unless -u set it.
				writePk2svdMapToFile();
			}

		}

	}

	private static String readBufferFromFile(String fileName)
	{

		String buffer = "";
		try
		{
			buffer = convertStreamToString(new FileInputStream(new File(fileName)));
		}
		catch (FileNotFoundException e)
		{
			System.out.println("未找到外挂库文件");
			e.printStackTrace();
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 更新json文件<br>
	 * 更新规则:<br>
	 * 1.没有重复包名，直接添加<br>
	 * 2.有重复包名，判断MD5是否相同，不相同才添加<br>
	 * 3.两个都一样，直接不添加
	 */
	private static void updateJson(String apkMd5, ApkInfo apkInfo, String path) throws Exception
	{
		// A known package's stored value must be a JSONArray, as produced by getMap or
		// addNewPackage, or the cast fails.
		if (pk2svdMap.containsKey(apkInfo.getPackageName()))
		{
			// 当前已有该包名条目
			JSONArray entries = (JSONArray) pk2svdMap.get(apkInfo.getPackageName());
			Set<String> md5Set = new HashSet<String>();
			// MD5是否重复
			for (int i = 0; i < entries.length(); i++)
			{
				try
				{
					JSONObject entry = (JSONObject) entries.get(i);
					md5Set.add(entry.getString("apk_md5"));
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
			}
			// MD5值不重复
			if (false == md5Set.contains(apkMd5))
			{
				// 计算apk的simhash值
				int[] resSimHash = ApkHash.calApkHash(path);
				// 键值对
				Map<String, Object> newEntry = new HashMap<String, Object>();
				newEntry.put("apk_md5", apkMd5);
				newEntry.put("apk_name", apkInfo.getApplicationLable());

				newEntry.put("simhash_res_new", Arrays.toString(resSimHash));
				newEntry.put("simhash_icon", getApkPhash(path, apkMd5));

				entries.put(newEntry);
				addAppCount++;
			}

		}
		else
		{
			// 包名没有重复
			// 直接添加
			addNewPackage(apkMd5, apkInfo, path);
			addAppCount++;
		}
	}

	/*
	 * 将Map中的数据输出到文件中
	 */
	private static void writePk2svdMapToFile()
	{
		// The whole map, old and new packages together, is serialised as one JSON object and
		// replaces the file's contents.
		JSONObject jsonObject = new JSONObject(pk2svdMap);
		FileWriter fw;
		try
		{
			fw = new FileWriter(OUTPUT_PK2SVD, StandardCharsets.UTF_8);
			PrintWriter out = new PrintWriter(fw);
			out.print(jsonObject);
			fw.flush();
			fw.close();
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Hashes the objects of one Unity asset file inside an APK. Every hash128 call gets the same
	 * stream plus that object's length, so objects are taken in list order. Zero-length paths are
	 * skipped.
	 */
	public static void hashAssetObjects() throws IOException, ParserConfigurationException
	{
		ZipFile zf = new ZipFile("/Users/user/Downloads/apk/unity3d/fd4083b2491c71f4fb8688dee9915acc");
		ZipEntry ze = zf.getEntry("assets/bin/Data/1d43d55afc0a92e43b230c5f71e4463f");
		AssetFile af = new AssetFile(zf, ze);
		af.load();
		List<ObjectPath> objPathList = af.getPaths();
		InputStream in = af.getInputStream();
		for (ObjectPath ob : objPathList)
		{
			if (ob.getLength() == 0)
			{
				continue;
			}
			System.out.println(ob.getLength());
			BitSet bs = Md5Hash.hash128(in, ob.getLength());
			System.out.println(ApkHash.hashToString(bs));
		}
		in.close();
		zf.close();
	}
}
