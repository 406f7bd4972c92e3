package com.dramevio.facecamera.view.sonview.home;

/*
 * 制作成功：与查看大图相同
 * */
public class AimakesuccessActivity extends HaibaodetailsActivity {
}
