package com.taltarex.generatorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.taltarex.generatorapp.testutil.TempHome;

/** The start job as a user does it: the page in headless Chromium against the started server. */
public class GeneratorAppBrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private WebDriverWait wait;

	@Test
	public void appMadeInTheEditorIsListedAndGeneratesItsSqlSchema() throws Exception {
		TempHome.init();
		File out = tmp.newFolder("sql");
		File script = new File(out, "db.sql");
		Server server = GeneratorServer.start(0, new File("target/www"));
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--disable-background-networking", "--disable-component-update", "--no-first-run", "--disable-sync",
				"--user-data-dir=" + tmp.newFolder("chromium"));
		ChromeDriver driver = new ChromeDriver(
				new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
		// Counts the requests in flight; loadend comes after the RPC callback has redrawn the screen.
		driver.executeCdpCommand("Page.addScriptToEvaluateOnNewDocument", Map.of("source",
				"var send = XMLHttpRequest.prototype.send; XMLHttpRequest.prototype.send = function() {"
						+ " top.busy = (top.busy || 0) + 1; this.addEventListener('loadend', function() { top.busy--; });"
						+ " return send.apply(this, arguments); };"));
		wait = new WebDriverWait(driver, Duration.ofSeconds(30));
		try {
			driver.get("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/");
			click("+");
			type("//*[.='Name']/following::input[1]", "Shop");
			click("Database +");
			type("//*[.='DB Name']/following::input[1]", "shop");
			click("Table +");
			type("//legend[starts-with(., 'Table')]/following::input[1]", "item");
			click("Property +");
			String row = "//td[.='Primary key']/ancestor::table[1]/tbody/tr[2]/td";
			type(row + "[1]//input", "title");
			new Select(find(row + "[2]//select")).selectByVisibleText("String");
			type(row + "[3]//input", "40");
			find(row + "[5]//input").click();
			find(row + "[7]//input").click();
			click("Platform +");
			new Select(find("//*[.='Platform Type']/following::select[1]")).selectByVisibleText("SQL_SCHEMA");
			type("//*[.='Path']/following::input[1]", out.getPath());
			click("Save");
			// Saved, the app opens again under its new id; Cancel goes back to the list.
			click("Cancel");

			String app = "//a[.='Shop']/ancestor::tr[1]";
			assertEquals("1 database", find(app + "/td[3]").getText());
			find(app + "//button[.='Generate']").click();
			find(app); // the answer to Generate is in
			String sql = new String(Files.readAllBytes(script.toPath()), "UTF-8");
			assertTrue(sql, sql.startsWith("create table `item` (") && sql.contains("`title` VARCHAR(40)"));
		} finally {
			driver.quit();
			server.stop();
		}
	}

	/** Waits for the element, then for the answers to the requests sent so far, then for the redrawn element. */
	private WebElement find(String xpath) {
		wait.until(ExpectedConditions.presenceOfElementLocated(By.xpath(xpath)));
		wait.until(d -> ((JavascriptExecutor) d).executeScript("return !top.busy").equals(true));
		return wait.until(ExpectedConditions.elementToBeClickable(By.xpath(xpath)));
	}

	/** Tab leaves the box, so its change reaches the model. */
	private void type(String xpath, String text) {
		find(xpath).sendKeys(text, Keys.TAB);
	}

	/** The editor's add buttons read "Table&nbsp;+&nbsp;". */
	private void click(String text) {
		find("//button[normalize-space(translate(., '\u00a0', ' '))='" + text + "']").click();
	}
}
