/*
 * An activity with no code of its own beyond what AppCompatActivity provides.
 */
package site.zallavo.smartcamera.pages;

import androidx.appcompat.app.AppCompatActivity;

public class XiaohuiPage extends AppCompatActivity {}
