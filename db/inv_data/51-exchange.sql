-- inv_data: the gift exchange classes (贈品兌換類別, SystemSettings spec d_exg) that the products' 集點兌換商品類別 names.
drop table if exists d_exg;
create table d_exg (exg_class varchar(3) primary key, name varchar(20) not null default '', mark varchar(40) not null default '');
insert into d_exg values ('A01', '飲料', ''), ('A02', '洗車', '');
