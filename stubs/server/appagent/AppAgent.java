// Stands in for the AppAgent server, which can't be had. These are its ops, as the app calls them
// (see the shared server-api.md), over in-memory state: accounts, sessions, SMS codes, babies,
// shoes, family links, fences, location fixes, step slots, modes and feedback. The shoe itself is
// not rebuilt: locationReceiver and pedReceiver take fixes and steps as a shoe would send them.
package appagent;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

class AppAgent {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final String MOBILE = "1\\d{10}";
	static final int DEFAULT_TARGET_STEP = 10000, NORMAL = 1, SAFE = 5, FLIGHT = 6;
	/**
	 * The mode factory: modename, mode, wperiodtime (minutes between fixes, 0 = radio off). The app
	 * shows the rows by position with images and texts for normal, power saving, safe, urgency and
	 * flight, and drops "自定义1"; ModeListViewHelper adds "模式" to the name itself.
	 */
	static final Object[][] MODES = {
		{"正常", NORMAL, 10}, {"省电", 2, 60}, {"安全", SAFE, 1}, {"紧急", 3, 1}, {"飞行", FLIGHT, 0}, {"自定义1", 4, 30}};

	static class Req {
		final Map<String, String> p = new HashMap<>();
		byte[] img;
		String imgBase;
	}

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class User {
		int id, sex;
		String mobile, pwd, username, headImg = "", province = "", registDate; // pwd null: added as family, not registered
	}

	static class Baby {
		int id, owner, sex, targetStep = DEFAULT_TARGET_STEP, mode = NORMAL, modeBeforeFlight = NORMAL, timelong;
		long flightUntil;
		String name, birthday, callyou = "", headImg = "";
	}

	static class Shoe {
		String imei, deviceSn, sim;
		int owner;
		Integer babyid, battery;
	}

	static class Link {
		int id, userid, familyuserid;
		String name;
	}

	static class Fence {
		int id, owner, radius;
		String name;
		double lat, lng;
	}

	static class Fix {
		String imei, desc, time;
		Integer babyid, battery;
		double lat, lng;
	}

	static class Slot {
		int babyid, steps;
		String date, startTime, endTime;
		double cal;
	}

	final Map<Integer, User> users = new TreeMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<Integer, Baby> babies = new TreeMap<>();
	final Map<String, Shoe> shoes = new LinkedHashMap<>();
	final List<Link> links = new ArrayList<>();
	final Map<Integer, Fence> fences = new TreeMap<>();
	final List<Fix> fixes = new ArrayList<>();
	final List<Slot> slots = new ArrayList<>();
	final List<String> feedback = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Random random = new SecureRandom();
	int lastId;

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> env(String code, String msg, Object data) {
		return obj("respCode", code, "respMsg", msg, "data", data);
	}

	static Map<String, Object> ok(String msg, Object data) {
		return env("0", msg, data);
	}

	synchronized Map<String, Object> call(String op, Req r) {
		try {
			return switch (op) {
				case "getSmsCode" -> getSmsCode(r);
				case "reg" -> reg(r);
				case "login" -> login(r);
				case "updatePwd", "getPwd" -> resetPwd(r);
				case "getUser" -> getUser(r);
				case "updateUser" -> updateUser(r);
				case "bindDevice" -> bindDevice(r);
				case "managerDevice" -> managerDevice(r);
				case "getUserDevices" -> getUserDevices(r);
				case "getBabyInfo" -> getBabyInfo(r);
				case "addBaby", "updateBaby" -> saveBaby(r, op.equals("addBaby"));
				case "delBaby" -> delBaby(r);
				case "addFamily" -> addFamily(r);
				case "getFamily" -> getFamily(r);
				case "delFamily" -> delFamily(r);
				case "getModeFactory" -> getModeFactory(r);
				case "getBabyShoeMode" -> getBabyShoeMode(r);
				case "setShoeMode" -> setShoeMode(r);
				case "getShoeMobile" -> getShoeMobile(r);
				case "setShoeMobile" -> setShoeMobile(r);
				case "locationReceiver" -> locationReceiver(r);
				case "getLocationInfo" -> getLocationInfo(r);
				case "getLocationHis" -> getLocationHis(r);
				case "getLocusDateTable" -> getLocusDateTable(r);
				case "pedReceiver" -> pedReceiver(r);
				case "getSeptHelfHoursInfo" -> getSeptHelfHoursInfo(r);
				case "getTargetStep" -> getTargetStep(r);
				case "setTargetStep" -> setTargetStep(r);
				case "feedBack" -> feedBack(r);
				case "getSafeDiyCollect" -> getSafeDiyCollect(r);
				case "addSafeDiyCollect", "updateSafeDiyCollect" -> saveFence(r, op.equals("addSafeDiyCollect"));
				case "delSafeDiyCollect" -> delSafeDiyCollect(r);
				default -> throw new Fail("2", "不支持的接口: " + op);
			};
		} catch (Fail f) {
			return env(f.code, f.getMessage(), "");
		} catch (RuntimeException e) { // a number or date that does not parse
			System.out.println("[AppAgent] " + op + ": " + e);
			return env("2", "参数格式错误", "");
		}
	}

	// ---- parameters and lookups ----

	static String str(Req r, String key) {
		String v = r.p.get(key);
		return v == null ? "" : v;
	}

	static String need(Req r, String key) {
		String v = str(r, key).trim();
		if (v.isEmpty()) throw new Fail("2", "参数" + key + "不能为空");
		return v;
	}

	/** Passwords are kept as typed, spaces and all. */
	static String password(Req r, String key) {
		if (str(r, key).isEmpty()) throw new Fail("2", "密码不能为空");
		return str(r, key);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	User session(Req r) {
		Integer id = sessions.get(str(r, "sessionid"));
		if (id == null) throw new Fail("-1", "登录已失效，请重新登录");
		return users.get(id);
	}

	String newSession(User u) {
		String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(id, u.id);
		return id;
	}

	User userByMobile(String mobile) {
		return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
	}

	User newUser(String mobile) {
		User u = new User();
		u.id = ++lastId;
		u.mobile = mobile;
		users.put(u.id, u);
		return u;
	}

	void checkSmsCode(String mobile, Req r) {
		if (!str(r, "smscode").trim().equals(smsCodes.get(mobile))) throw new Fail("2", "验证码错误");
	}

	boolean isFamily(User u, int owner) {
		return links.stream().anyMatch(l -> l.userid == owner && l.familyuserid == u.id);
	}

	/** The baby named by "babyid", if the user owns it or is in its owner's family. */
	Baby baby(Req r, User u, boolean ownOnly) {
		Baby b = null;
		try {
			b = babies.get(Integer.valueOf(str(r, "babyid").trim()));
		} catch (NumberFormatException e) {
			// "", "null": no baby
		}
		if (b == null || b.owner != u.id && !isFamily(u, b.owner)) throw new Fail("1", "查询不到宝贝");
		if (ownOnly && b.owner != u.id) throw new Fail("2", "只有添加宝贝的用户才能进行此操作");
		return b;
	}

	Shoe shoeOf(Baby b) {
		return shoes.values().stream().filter(s -> Objects.equals(s.babyid, b.id)).findFirst().orElse(null);
	}

	/** The shoe with this imei if the user owns it or may see its baby. */
	Shoe shoe(User u, String imei) {
		Shoe s = shoes.get(imei);
		Baby b = s == null || s.babyid == null ? null : babies.get(s.babyid);
		if (s == null || s.owner != u.id && (b == null || !isFamily(u, b.owner))) throw new Fail("2", "设备不存在");
		return s;
	}

	/** Adds the shoe to the user (first come), or finds it among the user's shoes. */
	Shoe claimShoe(User u, String imei) {
		if (!imei.matches("\\d{15}")) throw new Fail("2", "IMEI号应为15位数字");
		Shoe s = shoes.get(imei);
		if (s == null) {
			s = new Shoe();
			s.imei = imei;
			s.owner = u.id;
			s.deviceSn = String.format("SN%08d", ++lastId); // issued when the server first meets the shoe
			shoes.put(imei, s);
		} else if (s.owner != u.id) {
			throw new Fail("2", "该设备已被其他用户添加");
		}
		return s;
	}

	String saveImage(Req r, String old) {
		if (r.img == null) return old;
		boolean png = r.img.length > 3 && (r.img[0] & 0xff) == 0x89 && r.img[1] == 'P';
		boolean jpg = r.img.length > 2 && (r.img[0] & 0xff) == 0xff && (r.img[1] & 0xff) == 0xd8;
		// a new name for every upload: the app's image loader caches by URL
		String name = "head" + (images.size() + 1) + (png ? ".png" : jpg ? ".jpg" : ".img");
		images.put(name, r.img);
		return r.imgBase + name;
	}

	// ---- accounts ----

	Map<String, Object> getSmsCode(Req r) {
		String mobile = need(r, "mobile");
		if (!mobile.matches(MOBILE)) throw new Fail("2", "手机号码无效");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[AppAgent] SMS code for " + mobile + ": " + code);
		return ok("验证码已发送", code);
	}

	Map<String, Object> reg(Req r) {
		String mobile = need(r, "mobile"), pwd = password(r, "pwd");
		if (!mobile.matches(MOBILE)) throw new Fail("2", "手机号码无效");
		User u = userByMobile(mobile);
		if (u != null && u.pwd != null) throw new Fail("2", "该手机号已注册");
		checkSmsCode(mobile, r);
		if (u == null) u = newUser(mobile);
		u.pwd = pwd;
		u.username = r.p.get("username");
		u.registDate = now();
		u.headImg = saveImage(r, u.headImg);
		smsCodes.remove(mobile);
		return ok("注册成功", obj("sessionid", newSession(u)));
	}

	Map<String, Object> login(Req r) {
		User u = userByMobile(str(r, "mobile").trim());
		if (u == null || u.pwd == null) throw new Fail("2", "该手机号未注册");
		if (!u.pwd.equals(str(r, "pwd"))) throw new Fail("3", "密码错误");
		return ok("登录成功", obj("sessionid", newSession(u)));
	}

	/** updatePwd and getPwd: mobile, smscode, newpassword. */
	Map<String, Object> resetPwd(Req r) {
		String mobile = str(r, "mobile").trim();
		User u = userByMobile(mobile);
		if (u == null || u.pwd == null) throw new Fail("2", "该手机号未注册");
		String pwd = password(r, "newpassword");
		checkSmsCode(mobile, r);
		u.pwd = pwd;
		smsCodes.remove(mobile);
		return ok("密码修改成功", "");
	}

	Map<String, Object> getUser(Req r) {
		User u = session(r);
		return ok("查询成功", obj("id", "" + u.id, "sex", u.sex, "headImg", u.headImg, "username", u.username,
				"province", u.province, "mobile", u.mobile, "registDate", u.registDate));
	}

	Map<String, Object> updateUser(Req r) {
		User u = session(r);
		u.username = need(r, "username");
		u.headImg = saveImage(r, u.headImg);
		return ok("修改成功", "");
	}

	// ---- shoes ----

	Map<String, Object> bindDevice(Req r) {
		User u = session(r);
		Baby b = baby(r, u, true);
		String imei = need(r, "imei");
		if ("1".equals(str(r, "type"))) {
			Shoe s = shoes.get(imei);
			if (s == null || s.owner != u.id || !Objects.equals(s.babyid, b.id)) throw new Fail("2", "该设备未绑定此宝贝");
			s.babyid = null;
			return ok("解除绑定成功", "");
		}
		Shoe s = claimShoe(u, imei);
		if (s.babyid != null && s.babyid != b.id) throw new Fail("2", "该设备已绑定其他宝贝");
		Shoe old = shoeOf(b);
		if (old != null) old.babyid = null;
		s.babyid = b.id;
		if (!str(r, "mobile").isBlank()) s.sim = str(r, "mobile").trim(); // the app sends "": the number comes by setShoeMobile
		return ok("绑定成功", "");
	}

	/** type 0: add the shoe to the user; type 1: the shoe leaves the user (and its baby). */
	Map<String, Object> managerDevice(Req r) {
		User u = session(r);
		String imei = need(r, "imei"), type = str(r, "type");
		Shoe s = shoes.get(imei);
		if ("0".equals(type)) {
			if (s != null && s.owner == u.id) throw new Fail("2", "该设备已添加");
			claimShoe(u, imei);
			return ok("添加成功", "");
		}
		if (!"1".equals(type)) throw new Fail("2", "参数type无效");
		if (s == null || s.owner != u.id) throw new Fail("2", "设备不存在");
		shoes.remove(imei);
		return ok(s.babyid != null ? "解除绑定成功" : "删除成功", "");
	}

	Map<String, Object> getUserDevices(Req r) {
		User u = session(r);
		List<Object> rows = new ArrayList<>();
		for (Shoe s : shoes.values()) {
			if (s.owner != u.id) continue;
			Map<String, Object> row = obj("imei", s.imei, "deviceSn", s.deviceSn, "terminalType", "定位鞋",
					"mobile", s.sim == null ? "" : s.sim, "babyid", s.babyid == null ? null : "" + s.babyid);
			if (s.babyid != null) {
				Baby b = babies.get(s.babyid);
				row.putAll(obj("name", b.name, "sex", "" + b.sex, "headImg", b.headImg, "birthday", b.birthday, "callyou", b.callyou));
			}
			rows.add(row);
		}
		return ok("查询成功", rows.isEmpty() ? "" : rows); // "" = no shoes
	}

	Map<String, Object> getShoeMobile(Req r) {
		Shoe s = shoe(session(r), need(r, "imei"));
		return ok("查询成功", obj("mobile", s.sim)); // JSON null: no number yet
	}

	Map<String, Object> setShoeMobile(Req r) {
		Shoe s = shoe(session(r), need(r, "imei"));
		String mobile = str(r, "mobile").trim();
		if (!mobile.isEmpty() && !mobile.matches("\\+?\\d{5,20}")) throw new Fail("2", "号码无效");
		s.sim = mobile.isEmpty() ? null : mobile;
		return ok(mobile.isEmpty() ? "号码已清除" : "设置成功", "");
	}

	// ---- babies ----

	Map<String, Object> babyJson(Baby b, User u) {
		Shoe s = shoeOf(b);
		return obj("id", "" + b.id, "name", b.name, "sex", b.sex, "birthday", b.birthday, "callyou", b.callyou,
				"headImg", b.headImg, "targetStep", b.targetStep, "user", b.owner,
				"electricQuantity", s == null || s.battery == null ? "" : "" + s.battery, // "": none known
				"imei", s == null ? "" : s.imei, "isbind", s == null ? 0 : 1, "isMyBaby", b.owner == u.id ? 1 : 0);
	}

	/** With "babyid" the one baby, else the user's own babies and then those of the families the user is in. */
	Map<String, Object> getBabyInfo(Req r) {
		User u = session(r);
		List<Object> list = new ArrayList<>();
		if (r.p.containsKey("babyid")) {
			list.add(babyJson(baby(r, u, false), u));
		} else {
			for (Baby b : babies.values()) if (b.owner == u.id) list.add(babyJson(b, u));
			for (Baby b : babies.values()) if (b.owner != u.id && isFamily(u, b.owner)) list.add(babyJson(b, u));
		}
		// "1" = no baby, as the app's GetBabyInfoHttp reads it
		if (list.isEmpty()) throw new Fail("1", "暂无宝贝信息");
		return ok("查询成功", list);
	}

	/** addBaby (data = new id) and updateBaby (only the fields sent change; multipart leaves out blank ones). */
	Map<String, Object> saveBaby(Req r, boolean add) {
		User u = session(r);
		Baby b = add ? new Baby() : baby(r, u, true);
		String name = add ? need(r, "name") : str(r, "name").isBlank() ? b.name : str(r, "name").trim();
		String sex = add ? need(r, "sex") : str(r, "sex").isBlank() ? "" + b.sex : str(r, "sex").trim();
		String birthday = add ? need(r, "birthday") : str(r, "birthday").isBlank() ? b.birthday : str(r, "birthday").trim();
		if (!sex.equals("0") && !sex.equals("1")) throw new Fail("2", "性别无效");
		if (LocalDate.parse(birthday).isAfter(LocalDate.now())) throw new Fail("2", "生日不能晚于今天");
		b.name = name;
		b.sex = Integer.parseInt(sex);
		b.birthday = LocalDate.parse(birthday).toString();
		if (!str(r, "callyou").isBlank()) b.callyou = str(r, "callyou").trim();
		b.headImg = saveImage(r, b.headImg);
		if (!add) return ok("修改成功", ""); // the app's string BabyAdd_modify_success must read the same
		b.id = ++lastId;
		b.owner = u.id;
		babies.put(b.id, b);
		return ok("添加成功", b.id);
	}

	Map<String, Object> delBaby(Req r) {
		Baby b = baby(r, session(r), true);
		Shoe s = shoeOf(b);
		if (s != null) s.babyid = null; // the shoe stays with the user, unbound
		babies.remove(b.id);
		slots.removeIf(x -> x.babyid == b.id);
		return ok("删除成功", "");
	}

	// ---- family ----

	/** The session user lets the member with this mobile (code sent to it) see the user's babies. */
	Map<String, Object> addFamily(Req r) {
		User u = session(r);
		String mobile = need(r, "mobile"), name = need(r, "name");
		if (!mobile.matches(MOBILE)) throw new Fail("2", "手机号码无效");
		if (mobile.equals(u.mobile)) throw new Fail("2", "不能添加自己");
		checkSmsCode(mobile, r);
		User m = userByMobile(mobile);
		if (m == null) m = newUser(mobile); // not registered yet: reg completes this user
		if (isFamily(m, u.id)) throw new Fail("2", "该成员已添加");
		Link l = new Link();
		l.id = ++lastId;
		l.userid = u.id;
		l.familyuserid = m.id;
		l.name = name;
		links.add(l);
		smsCodes.remove(mobile);
		return ok("添加成功", "");
	}

	Map<String, Object> getFamily(Req r) {
		User u = session(r);
		List<Object> rows = new ArrayList<>();
		for (Link l : links) {
			if (l.userid != u.id) continue;
			User m = users.get(l.familyuserid);
			rows.add(obj("id", "" + l.id, "userid", "" + l.userid, "familyuserid", "" + l.familyuserid, "name", l.name,
					"headImg", m.headImg, "mobile", m.mobile, "username", m.username));
		}
		return ok("查询成功", rows.isEmpty() ? "" : rows); // "" = no family
	}

	Map<String, Object> delFamily(Req r) {
		User u = session(r);
		String member = str(r, "familyuserid").trim();
		if (!links.removeIf(l -> l.userid == u.id && member.equals("" + l.familyuserid))) throw new Fail("2", "家庭成员不存在");
		return ok("删除成功", "");
	}

	// ---- modes ----

	Map<String, Object> getModeFactory(Req r) {
		session(r);
		List<Object> rows = new ArrayList<>();
		for (Object[] m : MODES) rows.add(obj("modename", m[0], "mode", m[1], "wperiodtime", m[2]));
		return ok("查询成功", rows);
	}

	/** Flight mode lasts timelong minutes (when given), then the mode before it comes back. */
	int currentMode(Baby b) {
		if (b.mode == FLIGHT && b.flightUntil > 0 && System.currentTimeMillis() >= b.flightUntil) {
			b.mode = b.modeBeforeFlight;
			b.flightUntil = b.timelong = 0;
		}
		return b.mode;
	}

	Map<String, Object> getBabyShoeMode(Req r) {
		Baby b = baby(r, session(r), false);
		Shoe s = shoeOf(b);
		int mode = currentMode(b);
		// electricQuantity: the shoe's last reported battery, 0 while none is known
		return ok("查询成功", obj("shoeMode", obj("mode", mode, "timelong", b.timelong),
				"electricQuantity", s == null || s.battery == null ? 0 : s.battery, "mode", mode));
	}

	Map<String, Object> setShoeMode(Req r) {
		Baby b = baby(r, session(r), false);
		int mode = Integer.parseInt(need(r, "mode"));
		Object[] row = null;
		for (Object[] m : MODES) if (m[1].equals(mode)) row = m;
		if (row == null) throw new Fail("2", "不支持的模式");
		int before = currentMode(b);
		b.timelong = mode == FLIGHT && !str(r, "timelong").isBlank() ? Integer.parseInt(str(r, "timelong").trim()) : 0;
		b.flightUntil = b.timelong > 0 ? System.currentTimeMillis() + b.timelong * 60000L : 0;
		if (mode == FLIGHT && before != FLIGHT) b.modeBeforeFlight = before;
		b.mode = mode;
		return ok("已切换到" + row[0] + "模式", "");
	}

	// ---- locations ----

	/** From the shoe: imei, latitude, longitude, [time yyyy-MM-dd HH:mm:ss], [desc], [electricQuantity]. */
	Map<String, Object> locationReceiver(Req r) {
		Shoe s = shoes.get(need(r, "imei"));
		if (s == null) throw new Fail("2", "设备不存在");
		Fix f = new Fix();
		f.lat = Double.parseDouble(need(r, "latitude"));
		f.lng = Double.parseDouble(need(r, "longitude"));
		if (!(Math.abs(f.lat) <= 90 && Math.abs(f.lng) <= 180)) throw new Fail("2", "经纬度无效");
		f.time = str(r, "time").isBlank() ? now() : LocalDateTime.parse(str(r, "time").trim(), TIME).format(TIME);
		f.desc = str(r, "desc").isBlank() ? "NO" : str(r, "desc").trim();
		if (!str(r, "electricQuantity").isBlank()) {
			int battery = Integer.parseInt(str(r, "electricQuantity").trim());
			if (battery < 0 || battery > 100) throw new Fail("2", "电量无效");
			s.battery = battery;
		}
		f.imei = s.imei;
		f.babyid = s.babyid;
		f.battery = s.battery;
		fixes.add(f);
		return ok("接收成功", "");
	}

	/** The baby's fixes, oldest first. */
	List<Fix> fixesOf(Baby b) {
		List<Fix> list = new ArrayList<>();
		for (Fix f : fixes) if (Objects.equals(f.babyid, b.id)) list.add(f);
		list.sort(Comparator.comparing(f -> f.time));
		return list;
	}

	Map<String, Object> getLocationInfo(Req r) {
		List<Fix> list = fixesOf(baby(r, session(r), false));
		if (list.isEmpty()) throw new Fail("1", "暂无定位信息");
		Fix f = list.get(list.size() - 1);
		return ok("查询成功", obj("electricInfo", f.battery == null ? 0 : f.battery,
				"locationInfo", obj("longitude", f.lng, "latitude", f.lat, "desc", f.desc, "time", f.time)));
	}

	Map<String, Object> getLocationHis(Req r) {
		Baby b = baby(r, session(r), false);
		String from = LocalDateTime.parse(need(r, "beginTime"), STAMP).format(TIME);
		String to = LocalDateTime.parse(need(r, "endTime"), STAMP).format(TIME);
		List<Object> rows = new ArrayList<>();
		for (Fix f : fixesOf(b)) {
			if (f.time.compareTo(from) >= 0 && f.time.compareTo(to) <= 0) {
				rows.add(obj("latitude", f.lat, "longitude", f.lng, "desc", f.desc, "time", f.time));
			}
		}
		return ok("查询成功", rows);
	}

	/** The days of the month "time" (yyyy-MM) that have fixes. */
	Map<String, Object> getLocusDateTable(Req r) {
		Baby b = baby(r, session(r), false);
		String[] ym = need(r, "time").split("-");
		String month = String.format("%04d-%02d", Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
		Map<String, String> days = new TreeMap<>();
		for (Fix f : fixesOf(b)) if (f.time.startsWith(month)) days.putIfAbsent(f.time.substring(0, 10), f.imei);
		List<Object> rows = new ArrayList<>();
		days.forEach((day, imei) -> rows.add(obj("time", day, "imei", imei)));
		return ok("查询成功", rows);
	}

	// ---- steps ----

	/** From the shoe: imei, date yyyy-MM-dd, startTime, endTime, steps, cal; a repeated slot replaces the old one. */
	Map<String, Object> pedReceiver(Req r) {
		Shoe s = shoes.get(need(r, "imei"));
		if (s == null) throw new Fail("2", "设备不存在");
		if (s.babyid == null) throw new Fail("2", "设备未绑定宝贝");
		Slot x = new Slot();
		x.babyid = s.babyid;
		x.date = LocalDate.parse(need(r, "date")).toString();
		x.startTime = need(r, "startTime");
		x.endTime = need(r, "endTime");
		x.steps = Integer.parseInt(need(r, "steps"));
		x.cal = Double.parseDouble(need(r, "cal"));
		if (x.steps < 0 || !(x.cal >= 0)) throw new Fail("2", "步数或卡路里无效");
		slots.removeIf(o -> o.babyid == x.babyid && o.date.equals(x.date) && o.startTime.equals(x.startTime) && o.endTime.equals(x.endTime));
		slots.add(x);
		return ok("接收成功", "");
	}

	static int minutes(String hm) {
		String[] a = hm.split(":");
		try {
			return Integer.parseInt(a[0].trim()) * 60 + (a.length > 1 ? Integer.parseInt(a[1].trim()) : 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Map<String, Object> getSeptHelfHoursInfo(Req r) {
		Baby b = baby(r, session(r), false);
		String from = LocalDate.parse(need(r, "beginDate")).toString(), to = LocalDate.parse(need(r, "endDate")).toString();
		List<Slot> list = new ArrayList<>();
		for (Slot x : slots) if (x.babyid == b.id && x.date.compareTo(from) >= 0 && x.date.compareTo(to) <= 0) list.add(x);
		list.sort(Comparator.comparing((Slot x) -> x.date).thenComparingInt(x -> minutes(x.startTime)));
		List<Object> rows = new ArrayList<>();
		for (Slot x : list) rows.add(obj("startTime", x.startTime, "endTime", x.endTime, "steps", x.steps, "cal", x.cal));
		return ok("查询成功", rows);
	}

	Map<String, Object> getTargetStep(Req r) {
		return ok("查询成功", obj("targetStep", baby(r, session(r), false).targetStep));
	}

	Map<String, Object> setTargetStep(Req r) {
		Baby b = baby(r, session(r), false);
		int target = Integer.parseInt(need(r, "targetStep"));
		if (target <= 0) throw new Fail("2", "目标步数无效");
		b.targetStep = target;
		return ok("设置成功", obj("targetWalkingDistance", target));
	}

	// ---- feedback and fences ----

	Map<String, Object> feedBack(Req r) {
		User u = session(r);
		String msg = need(r, "feedbackmsg");
		feedback.add(now() + " " + u.mobile + ": " + msg);
		System.out.println("[AppAgent] feedback from " + u.mobile + ": " + msg);
		return ok("提交成功，感谢您的反馈", "");
	}

	Map<String, Object> getSafeDiyCollect(Req r) {
		User u = session(r);
		List<Object> rows = new ArrayList<>();
		for (Fence f : fences.values()) {
			if (f.owner == u.id) rows.add(obj("id", f.id, "name", f.name, "radius", f.radius, "latitude", f.lat, "longitude", f.lng));
		}
		return ok("查询成功", rows);
	}

	Fence fence(User u, Req r) {
		Fence f = null;
		try {
			f = fences.get(Integer.valueOf(str(r, "id").trim()));
		} catch (NumberFormatException e) {
			// no fence
		}
		if (f == null || f.owner != u.id) throw new Fail("2", "围栏不存在");
		return f;
	}

	/** Requests name the centre lag (latitude) and log (longitude). */
	Map<String, Object> saveFence(Req r, boolean add) {
		User u = session(r);
		Fence f = add ? new Fence() : fence(u, r);
		int radius = (int) Math.round(Double.parseDouble(need(r, "radius")));
		double lat = Double.parseDouble(need(r, "lag")), lng = Double.parseDouble(need(r, "log"));
		if (radius <= 0) throw new Fail("2", "半径无效");
		if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) throw new Fail("2", "经纬度无效");
		f.name = str(r, "name").trim();
		f.radius = radius;
		f.lat = lat;
		f.lng = lng;
		if (!add) return ok("修改成功", "");
		f.id = ++lastId;
		f.owner = u.id;
		fences.put(f.id, f);
		return ok("添加成功", f.id);
	}

	Map<String, Object> delSafeDiyCollect(Req r) {
		fences.remove(fence(session(r), r).id);
		return ok("删除成功", "");
	}
}
