/*
 * Runs a VmNetwork against a local ControlServer on a free port, and against hand-written peer
 * sockets where the wire timing matters. It checks tag reads and writes, arrays, history and
 * database buffers, alarms, relinking, and registration by name. Alarms pass through the page
 * function alarm into the queue alarms, so a test can wait on them with a timeout. The last tests
 * feed a VmChartW from the network's buffer through TransferBuffer, TransferBufferAll and
 * TransferCursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VmNetworkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ControlServer server;
	AppletPage page;
	VmNetwork net;
	VmChartW chart;
	BlockingQueue<Object[]> alarms = new LinkedBlockingQueue<>();

	@Before
	public void show() throws Exception {
		// Port 0 lets the system choose the port, and getPort reports it.
		server = new ControlServer(0);
		Pages.png(folder.getRoot(), "bg.png", 220, 120, 0xffffff);
		page = new AppletPage(folder.getRoot());
		net = page.add(new VmNetwork(), "net", 0, 0, 10, 10);
		chart = page.add(new VmChartW(), "chart", 10, 0, 220, 120);
		page.function("alarm", args -> alarms.add(args));
		page.show();
	}

	@After
	public void close() throws Exception {
		page.close();
		server.close();
	}

	/**
	 * Stores the values under the tag on the server through WriteArray.
	 */
	void store(String tag, double... values) {
		// Fills the array slots first, then WriteArray sends that many of them.
		for (int i = 0; i < values.length; i++)
			net.SetArrayData(i, values[i]);
		assertTrue(net.WriteArray("plant", tag, values.length));
	}

	@Test
	public void readsAndWritesTagsOfAnOpenControl() {
		// Before Open, Read returns its default and Write returns 0. After Open, an unwritten tag
		// reads 0, and a control name that was never opened still gives 0.
		assertEquals(-1, net.Read("plant", "level", -1), 0);
		assertEquals(0, net.Write("plant", "level", 1));
		net.Open(server.getPort(), "plant", 1000, 500);
		assertEquals(0, net.Read("plant", "level", -1), 0);
		assertEquals(1, net.Write("plant", "level", 42.5));
		assertEquals(42.5, net.Read("plant", "level", -1), 0);
		assertEquals(0, net.Write("other", "level", 1));
		// names are counted in bytes: these two differ only in their last letter, of two bytes
		assertEquals(1, net.Write("plant", "tempé", 1));
		assertEquals(1, net.Write("plant", "tempè", 2));
		assertEquals(1, net.Read("plant", "tempé", -1), 0);
	}

	/**
	 * A control server's side of a link: takes the login and answers it.
	 */
	static Socket login(ServerSocket peer) throws IOException {
		// The peer reads two strings and an int, then answers with the byte 170 followed by the
		// fourth string it received, written back through SetName.
		Socket link = peer.accept();
		DataInputStream in = new DataInputStream(link.getInputStream());
		ControlServer.ReadString(in);
		ControlServer.ReadString(in);
		ControlServer.ReadInt(in);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(170);
		ControlServer.SetName(reply, ControlServer.ReadString(in));
		link.getOutputStream().write(reply.toByteArray());
		return link;
	}

	@Test
	public void readsAReplyInTwoPartsWhileAnAlarmArrives() throws Exception {
		try (ServerSocket peer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// OpenAlarm runs before Open, so the first accepted link is the alarm link.
				try (Socket alarm = login(peer); Socket data = login(peer)) {
					DataInputStream in = new DataInputStream(data.getInputStream());
					ControlServer.ReadInt(in);
					ControlServer.ReadString(in);
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					ControlServer.SetInt(b, 1);
					ControlServer.SetDouble(b, new double[] {0.1});
					byte[] reply = b.toByteArray();
					// The reply's first 4 bytes go out alone. The alarm link then gets a frame
					// (the int 21, the name and the value 7), and the rest of the reply follows
					// 300 ms later. Read has to join the two parts and still return 0.1.
					data.getOutputStream().write(reply, 0, 4);
					b.reset();
					ControlServer.SetInt(b, 21);
					ControlServer.SetName(b, "level");
					ControlServer.SetDouble(b, new double[] {7});
					alarm.getOutputStream().write(b.toByteArray());
					Thread.sleep(300);
					data.getOutputStream().write(reply, 4, reply.length - 4);
					// Blocks until the client sends more or closes, which keeps both sockets open
					// until then.
					in.read();
				} catch (Exception e) {
				}
			}).start();
			net.OpenAlarm(peer.getLocalPort(), "alarm", 1000, 5000);
			net.Open(peer.getLocalPort(), "plant", 1000, 5000);
			assertEquals(0.1, net.Read("plant", "level", -1), 0);
			assertEquals(7.0, alarms.poll(5, TimeUnit.SECONDS)[1]);
		}
	}

	@Test
	public void reopensADownLinkAtMostOncePerRelinkTime() throws Exception {
		int port;
		// Opening and closing a ServerSocket yields a port with nothing listening on it, so the
		// first link fails.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		net.Open(port, "plant", 1000, 2000);
		assertEquals(-1, net.Read("plant", "level", -1), 0);
		// With the server up but the relink time of 2000 ms not yet passed, every call still
		// fails.
		try (ControlServer late = new ControlServer(port)) {
			assertEquals(-1, net.Read("plant", "level", -1), 0);
			assertEquals(0, net.Write("plant", "level", 5));
			assertFalse(net.ReadArray("plant", "level", 1));
			// Sleeps past the relink time. The Read just after still gives −1, and the Write after
			// that links and succeeds.
			Thread.sleep(2100);
			assertEquals(-1, net.Read("plant", "level", -1), 0);
			assertEquals(1, net.Write("plant", "level", 5));
			assertEquals(5, net.Read("plant", "level", -1), 0);
		}
	}

	@Test
	public void writesAndReadsArrays() {
		net.Open(server.getPort(), "plant", 1000, 500);
		store("set", 10, 11, 12);
		// Clearing slot 1 locally proves that ReadArray refills it. A slot past the read data
		// gives 0.
		net.SetArrayData(1, 0);
		assertTrue(net.ReadArray("plant", "set", 3));
		assertEquals(11, net.GetArrayData(1), 0);
		assertEquals(12, net.GetArray()[2], 0);
		assertEquals(0, net.GetArrayData(100), 0);
		assertFalse(net.ReadArray("other", "set", 3));
	}

	@Test
	public void readsHistoryBuffersFromAnAddress() {
		net.Open(server.getPort(), "plant", 1000, 500);
		store("hist", 100.5, 200.5, 300.5, 40000, 500.5);
		// Reads 3 values from address 2: 300.5, 40000 and 500.5. The buffer still reports length
		// 100.
		assertTrue(net.ReadBuffer("plant", "hist", 2, 3));
		assertEquals(100, net.GetBufferLength());
		assertEquals(300.5, net.BufferData(0), 0);
		assertEquals(500.5, net.BufferData(2), 0);
		// The 16-bit read drops the fraction, 200.5 becoming 200, and keeps 40000.
		assertTrue(net.ReadBuffer16("plant", "hist", 1, 3));
		assertEquals(200, net.BufferData(0), 0);
		assertEquals(40000, net.BufferData(2), 0);
		// Reading 150 values grows the length to 150. Index 150 lies outside and gives 0.
		assertTrue(net.ReadBuffer("plant", "hist", 0, 150));
		assertEquals(150, net.GetBufferLength());
		assertEquals(40000, net.BufferData(3), 0);
		assertEquals(0, net.BufferData(150), 0);
	}

	@Test
	public void readsADatabaseTable() {
		net.Open(server.getPort(), "plant", 1000, 500);
		store("db.table", 1, 2, 65535);
		// The tag db.table is read through the database name and the table name. 65535 comes back
		// whole.
		assertTrue(net.ReadDBBuffer16("plant", "db", "table"));
		assertEquals(2, net.BufferData(1), 0);
		assertEquals(65535, net.BufferData(2), 0);
		assertFalse(net.ReadDBBuffer16("other", "db", "table"));
	}

	@Test
	public void handsEachAlarmToThePageFunction() throws Exception {
		net.OpenAlarm(server.getPort(), "alarm", 1000, 300);
		net.Open(server.getPort(), "plant", 1000, 500);
		net.Write("plant", "level", 7);
		Object[] alarm = alarms.poll(5, TimeUnit.SECONDS);
		assertEquals("level", alarm[0]);
		assertEquals(7.0, alarm[1]);
	}

	@Test
	public void reopensTheAlarmLinkThatCommand99Dropped() throws Exception {
		int port = server.getPort();
		net.OpenAlarm(port, "alarm", 1000, 300);
		// A new server on the same port replaces the closed one. Writes then repeat every 100 ms,
		// for up to about 5 s, until an alarm shows that the alarm link was reopened.
		server.close();
		server = new ControlServer(port);
		net.Open(port, "plant", 1000, 300);
		for (int i = 1; i < 50 && alarms.isEmpty(); i++) {
			net.Write("plant", "level", i);
			Thread.sleep(100);
		}
		assertNotNull(alarms.poll());
	}

	@Test
	public void registersByNameAndKeysOnlyWhileLinked() {
		// Lookup by name finds the control until destroy. The key is 0 unless linked, and stop
		// drops the link.
		assertSame(net, VmAppletConnect.lookup("net"));
		assertEquals(0, net.GetKey(), 0);
		net.Open(server.getPort(), "plant", 1000, 500);
		assertNotEquals(0, net.GetKey(), 0);
		net.stop();
		assertEquals(0, net.GetKey(), 0);
		assertEquals(-1, net.Read("plant", "level", -1), 0);
		net.destroy();
		assertNull(VmAppletConnect.lookup("net"));
	}

	/**
	 * Two lines of 20 points from x 10 to 210, raw 0..100 drawn from y 110 up to 10.
	 */
	void setUpChart(int mode) {
		chart.set_lines(2);
		chart.set_points(20);
		chart.set_x1(10);
		chart.set_x2(210);
		chart.set_bgimage("bg.png");
		chart.AppletInit();
		for (int i = 0; i < 2; i++) {
			chart.set_y1(i, 10);
			chart.set_y2(i, 110);
			chart.set_y_raw_min(i, 0);
			chart.set_y_raw_max(i, 100);
		}
		chart.set_l_color(0, 0xff0000);
		chart.set_l_color(1, 0x0000ff);
		chart.set_c_color(0, 0x00ff00);
		chart.set_c1(0, 5);
		chart.set_c2(0, 115);
		chart.set_mode(mode);
		net.Open(server.getPort(), "plant", 1000, 500);
	}

	int pixel(int x, int y) throws Exception {
		chart.Plot();
		Pages.idle();
		return Pages.rgb(chart.img0, x, y);
	}

	@Test
	public void chartDrawsMinMaxBarsAndTheCursorFromTheBuffer() throws Exception {
		setUpChart(0);
		// The first two samples are the cursor, 8, and one more value; the rest are min-max pairs,
		// 10 px per point from x 10. The pair 20..80 lands at point 0, y 90 to 30, the pair 30..60
		// at point 1, y 80 to 50, and point 2 stays empty.
		store("hist", 8, 1000, 20, 80, 30, 60);
		net.ReadBuffer("plant", "hist", 0, 6);
		chart.TransferBuffer("net", 0, 0, 6);
		assertEquals(0xff0000, pixel(15, 60));
		assertEquals(0xffffff, pixel(15, 20));
		assertEquals(0xff0000, pixel(25, 65));
		assertEquals(0xffffff, pixel(25, 85));
		assertEquals(0xffffff, pixel(35, 60));
		// the cursor counts two samples a point in mode 0: 8 is point 4
		assertEquals(0x00ff00, pixel(50, 8));
	}

	@Test
	public void chartDrawsLinesOfAllLinesAndTheSamplesBeforeTheCursor() throws Exception {
		setUpChart(1);
		double[] all = new double[80];
		for (int i = 0; i < 80; i++)
			all[i] = i < 40 ? 70 : 30;
		store("hist", all);
		net.ReadBuffer("plant", "hist", 0, 80);
		chart.TransferBufferAll("net", 80);
		assertEquals(0xff0000, pixel(100, 40));
		assertEquals(0xff, pixel(100, 80));
		assertEquals(0xffffff, pixel(100, 60));
		// The first sample is the cursor, 12, which in mode 1 is point 12 at x 130.
		store("hist", 12, 90, 90, 10, 10);
		net.ReadBuffer("plant", "hist", 0, 5);
		chart.TransferCursor("net", 5);
		// the samples land at the cursor's point and the next
		assertEquals(0xff0000, pixel(135, 20));
		assertEquals(0xff, pixel(135, 100));
		assertEquals(0x00ff00, pixel(130, 8));
	}

	@Test
	public void chartEditModeLabelsAndMouseCursor() throws Exception {
		setUpChart(0);
		chart.set_x_num(0, 3);
		chart.set_x_format(0, "HH:mm:ss");
		chart.set_x_color(0, 0);
		chart.set_edit(1);
		// Edit mode with Plot(3600, 7200) puts the cursor at point 10, x 110, and the labels from
		// 01:00:00 to 03:00:00.
		chart.Plot(3600, 7200);
		assertEquals(0x00ff00, pixel(110, 8));
		assertEquals("01:00:00", chart.x_format[0].format(chart.xdate[0][0]));
		assertEquals("03:00:00", chart.x_format[0].format(chart.xdate[0][2]));
		// (70 − 10) / 10 = 6, and a press left of x1 gives point 0.
		Pages.press(chart, MouseEvent.MOUSE_PRESSED, 70, 50);
		assertEquals(6, chart.get_cursor());
		assertEquals(0x00ff00, pixel(70, 8));
		Pages.press(chart, MouseEvent.MOUSE_PRESSED, 5, 50);
		assertEquals(0, chart.get_cursor());
	}
}
